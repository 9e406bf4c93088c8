/*
 * Converts SpeedReadingInterval, one traffic-speed span of a route polyline, to and from JSON. All
 * three keys are optional with class defaults, which matters because the API leaves out a zero
 * start index; a present key with a JSON null still throws. speed keeps the raw string read, so
 * values other than the three named in the class are kept as they are.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SpeedReadingIntervalJsonAdapter(moshi: Moshi) : JsonAdapter<SpeedReadingInterval>() {

    private val options: JsonReader.Options = JsonReader.Options.of("startPolylinePointIndex", "endPolylinePointIndex", "speed")

    /**
     * This adapter is shared by both index keys; the primitive Int adapter throws on a fractional
     * or out-of-range index.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "startPolylinePointIndex")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "speed")

    /**
     * Every key has a default: an absent key keeps it. A JSON null for a non-null key throws
     * unexpectedNull. Unknown keys are skipped.
     */
    override fun fromJson(reader: JsonReader): SpeedReadingInterval {
        // Example: {"endPolylinePointIndex":12,"speed":"SLOW"} keeps start at 0 and yields the
        // span [0, 12), twelve points marked SLOW. {} yields [0, 0) with speed NORMAL, an empty
        // span.
        var startPolylinePointIndex: Int = 0
        var endPolylinePointIndex: Int = 0
        var speed: String = "NORMAL"
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> startPolylinePointIndex = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("startPolylinePointIndex", "startPolylinePointIndex", reader)
                1 -> endPolylinePointIndex = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("endPolylinePointIndex", "endPolylinePointIndex", reader)
                2 -> speed = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("speed", "speed", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return SpeedReadingInterval(
            startPolylinePointIndex = startPolylinePointIndex,
            endPolylinePointIndex = endPolylinePointIndex,
            speed = speed,
        )
    }

    /**
     * Writes all three keys, including a zero start index that the API itself would omit.
     */
    override fun toJson(writer: JsonWriter, value_: SpeedReadingInterval?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("startPolylinePointIndex")
        intAdapter.toJson(writer, value_.startPolylinePointIndex)
        writer.name("endPolylinePointIndex")
        intAdapter.toJson(writer, value_.endPolylinePointIndex)
        writer.name("speed")
        stringAdapter.toJson(writer, value_.speed)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(SpeedReadingInterval)"
}
