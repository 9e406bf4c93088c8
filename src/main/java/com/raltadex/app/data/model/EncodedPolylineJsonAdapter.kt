/*
 * Converts EncodedPolyline to and from JSON through Moshi's streaming API. It reads only the
 * encodedPolyline key and skips every other key. A one-bit mask records whether the key arrived.
 * If it did, the primary constructor runs. Otherwise a default-argument constructor, found by
 * reflection and cached in constructorRef, supplies the declared default.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor

class EncodedPolylineJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<EncodedPolyline>() {

    private val options = JsonReader.Options.of("encodedPolyline")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "encodedPolyline")

    @Volatile
    private var constructorRef: Constructor<EncodedPolyline>? = null

    override fun fromJson(reader: JsonReader): EncodedPolyline {
        reader.beginObject()
        // Bit 0 stays set until encodedPolyline is read; -1 with bit 0 cleared gives -2, the
        // present case.
        var maskBits = -1
        var encodedPolyline: String? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null throws rather than falling back to the default; a repeated key
                    // keeps the last value.
                    encodedPolyline = stringAdapter.fromJson(reader)
                        ?: throw unexpectedNull("encodedPolyline", "encodedPolyline", reader)
                    maskBits = maskBits and 1.inv()
                }
            }
        }
        reader.endObject()

        if (maskBits == -2) {
            // The !! holds because the bit is cleared only after a non-null value is assigned.
            return EncodedPolyline(encodedPolyline = encodedPolyline!!)
        }

        // Example: {} leaves the mask at -1, so this path runs and the constructor applies the
        // default for the still-set bit.
        var ctor = constructorRef
        if (ctor == null) {
            ctor = EncodedPolyline::class.java.getDeclaredConstructor(
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            )
            constructorRef = ctor
        }
        // encodedPolyline is null here and is replaced by the default because bit 0 is set; the
        // trailing null fills the marker parameter.
        return ctor.newInstance(encodedPolyline, maskBits, null)
    }

    override fun toJson(writer: JsonWriter, value_: EncodedPolyline?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("encodedPolyline")
        stringAdapter.toJson(writer, value_.encodedPolyline)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(EncodedPolyline)"
}
