/*
 * Converts a Directions API RouteDto to and from JSON, mapping the snake_case overview_polyline
 * key to the overviewPolyline property. A missing summary or legs key falls back to the class
 * default, but a JSON null for either throws, so only overview_polyline accepts null. Legs are
 * read through a list adapter over LegDto, so each leg's own rules apply inside.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RouteDtoJsonAdapter(moshi: Moshi) : JsonAdapter<RouteDto>() {

    /**
     * The third name is the JSON key, not the Kotlin property name. toJson writes the same key, so
     * both directions stay in the wire format.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("summary", "legs", "overview_polyline")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "summary")
    private val listOfLegDtoAdapter: JsonAdapter<List<LegDto>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, LegDto::class.java), emptySet(), "legs")
    private val nullablePolylineDtoAdapter: JsonAdapter<PolylineDto?> =
        moshi.adapter(PolylineDto::class.java, emptySet(), "overviewPolyline")

    /**
     * Every key has a default: an absent key keeps it. A JSON null for a non-null key throws
     * unexpectedNull. Unknown keys are skipped.
     */
    override fun fromJson(reader: JsonReader): RouteDto {
        // Example: {"summary":"Main St"} alone gives legs = [] and overviewPolyline = null, while
        // {"legs":null} throws unexpectedNull for legs.
        var summary: String = ""
        var legs: List<LegDto> = emptyList()
        var overviewPolyline: PolylineDto? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> summary = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("summary", "summary", reader)
                1 -> legs = listOfLegDtoAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("legs", "legs", reader)
                2 -> overviewPolyline = nullablePolylineDtoAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // endObject runs before the return, so the reader is left just past this route when the
        // next array element is read.
        reader.endObject()
        return RouteDto(
            summary = summary,
            legs = legs,
            overviewPolyline = overviewPolyline,
        )
    }

    /**
     * Writes all three keys in a fixed order, whatever order they arrived in.
     */
    override fun toJson(writer: JsonWriter, value_: RouteDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("summary")
        stringAdapter.toJson(writer, value_.summary)
        writer.name("legs")
        listOfLegDtoAdapter.toJson(writer, value_.legs)
        writer.name("overview_polyline")
        nullablePolylineDtoAdapter.toJson(writer, value_.overviewPolyline)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(RouteDto)"
}
