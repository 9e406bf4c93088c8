/*
 * Converts a JSON object whose only read key is "openNow" into NearbyOpeningHours and writes it
 * back with Moshi. Reading records in a bit mask whether the key was seen. If it was, the plain
 * constructor is used; otherwise the Kotlin default-argument constructor is used, found by
 * reflection once and cached.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class NearbyOpeningHoursJsonAdapter(
    moshi: Moshi
) : JsonAdapter<NearbyOpeningHours>() {

    private val options: JsonReader.Options = JsonReader.Options.of("openNow")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "openNow")

    @Volatile
    private var constructorRef: Constructor<NearbyOpeningHours>? = null

    override fun fromJson(reader: JsonReader): NearbyOpeningHours {
        var openNow: Boolean? = null
        // A set bit 0 asks the default-argument constructor for openNow's declared default, and -1
        // means no key has been seen yet.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Keys not in options give -1 and are skipped together with their values.
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    openNow = this.nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
            }
        }
        reader.endObject()
        // -1 with bit 0 cleared is -2, so openNow appeared, even as JSON null, and its value is
        // passed directly.
        if (mask0 == -2) {
            return NearbyOpeningHours(openNow = openNow)
        }
        var constructor = constructorRef
        if (constructor == null) {
            constructor = NearbyOpeningHours::class.java.getDeclaredConstructor(
                Boolean::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            constructorRef = constructor
        }
        return constructor.newInstance(openNow, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: NearbyOpeningHours?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("openNow")
        this.nullableBooleanAdapter.toJson(writer, value_.openNow)
        writer.endObject()
    }

    /**
     * Capacity 40 is the exact length of "GeneratedJsonAdapter(NearbyOpeningHours)": 21 + 18 + 1
     * characters.
     */
    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("NearbyOpeningHours").append(')')
    }
}
