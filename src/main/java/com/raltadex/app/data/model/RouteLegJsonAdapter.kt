/*
 * Converts a Routes API RouteLeg to and from JSON. distanceMeters is read as an Int, and duration
 * is read as a string that this adapter does not parse.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RouteLegJsonAdapter(moshi: Moshi) : JsonAdapter<RouteLeg>() {

    private val options: JsonReader.Options = JsonReader.Options.of("distanceMeters", "duration")

    /**
     * The primitive Int adapter reads through the reader's integer accessor, which throws on a
     * fractional or out-of-range number rather than rounding it.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "distanceMeters")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "duration")

    /**
     * Every key has a default: an absent key keeps it. A JSON null for a non-null key throws
     * unexpectedNull. Unknown keys are skipped.
     */
    override fun fromJson(reader: JsonReader): RouteLeg {
        // The defaults mirror the class, so {} yields a leg of 0 meters with an empty duration. An
        // empty object and an explicit {"distanceMeters":0,"duration":""} give the same leg.
        var distanceMeters: Int = 0
        var duration: String = ""
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> distanceMeters = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("distanceMeters", "distanceMeters", reader)
                1 -> duration = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("duration", "duration", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return RouteLeg(
            distanceMeters = distanceMeters,
            duration = duration,
        )
    }

    /**
     * Writes both keys in a fixed order, with the distance as an integer.
     */
    override fun toJson(writer: JsonWriter, value_: RouteLeg?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("distanceMeters")
        intAdapter.toJson(writer, value_.distanceMeters)
        writer.name("duration")
        stringAdapter.toJson(writer, value_.duration)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(RouteLeg)"
}
