/*
 * Converts PolylineDto to and from JSON through a Moshi string adapter; since no property has a
 * default, it needs neither a bitmask nor a reflective constructor.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PolylineDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PolylineDto>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "points",
        )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "points",
        )

    override fun fromJson(reader: JsonReader): PolylineDto {
        // Stays null until the points key is read, so its absence can be reported after the object
        // closes.
        var points: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Other keys are skipped along with their values.
                    reader.skipName()
                    reader.skipValue()
                }

                // An explicit null throws unexpectedNull here, which is distinct from the
                // missingProperty error for an absent key.
                0 ->
                    points =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "points",
                                "points",
                                reader,
                            )
            }
        }
        reader.endObject()
        return PolylineDto(
            points = points ?: throw Util.missingProperty("points", "points", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value: PolylineDto?) {
        // Null values are rejected; wrap the adapter in nullSafe() for nullable output.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("points")
        stringAdapter.toJson(writer, value.points)
        writer.endObject()
    }

    /**
     * Names the adapter and its model type for debugging.
     */
    override fun toString(): String =
        buildString(33) {
            append("GeneratedJsonAdapter(").append("PolylineDto")
            append(')')
        }
}
