/*
 * Reads and writes a NearbyLocationRestriction as a JSON object whose only known key is "circle",
 * and hands the nested object to the NearbyCircle adapter from Moshi. fromJson skips every other
 * key and requires "circle" to appear with a non-null value. toJson writes just that one key.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class NearbyLocationRestrictionJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<NearbyLocationRestriction>() {
    private val options: JsonReader.Options = JsonReader.Options.of("circle")

    private val nearbyCircleAdapter: JsonAdapter<NearbyCircle> =
        moshi.adapter(NearbyCircle::class.java, emptySet(), "circle")

    public override fun fromJson(reader: JsonReader): NearbyLocationRestriction {
        var circle: NearbyCircle? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // With one option, selectName returns 0 for "circle" and -1 for any other name.
            when (reader.selectName(options)) {
                0 -> circle = nearbyCircleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "circle", "circle", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An object such as {} or {"other": 1} reaches here with circle still null and throws a
        // missing-property error.
        return NearbyLocationRestriction(
            circle = circle ?: throw Util.missingProperty("circle", "circle", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: NearbyLocationRestriction?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("circle")
        nearbyCircleAdapter.toJson(writer, value_.circle)
        writer.endObject()
    }

    /**
     * The capacity of 47 is the exact length: 21 for the prefix, 25 for the name and 1 for the
     * parenthesis.
     */
    public override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(").append("NearbyLocationRestriction").append(')')
    }
}
