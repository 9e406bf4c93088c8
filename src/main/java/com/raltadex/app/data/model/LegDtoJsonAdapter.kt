/*
 * Converts LegDto to and from JSON field by field, handing each value to an adapter obtained once
 * from the given Moshi. fromJson accepts names in any order, keeps each value in a local until the
 * object ends, and only then builds the LegDto. toJson writes all eight names in one fixed order,
 * including the three optional ones.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * JsonAdapter for [LegDto].
 */
class LegDtoJsonAdapter(moshi: Moshi) : JsonAdapter<LegDto>() {
    /**
     * The position of each name here is the index selectName returns, 0 for start_address through
     * 7 for end_location, and must match the branches in fromJson or values land in the wrong
     * field.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "start_address", "end_address", "distance", "duration",
        "duration_in_traffic", "steps", "start_location", "end_location",
    )
    /**
     * Shared by both address fields.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "startAddress")
    /**
     * Shared by distance, duration and duration_in_traffic; whatever it returns, null included, is
     * stored unchecked.
     */
    private val nullableTextValueDtoAdapter: JsonAdapter<TextValueDto?> =
        moshi.adapter(TextValueDto::class.java, emptySet(), "distance")
    /**
     * Built from the parameterized List<StepDto> type so each element is decoded as a StepDto.
     */
    private val listOfStepDtoAdapter: JsonAdapter<List<StepDto>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, StepDto::class.java),
            emptySet(), "steps",
        )
    /**
     * Shared by start_location and end_location.
     */
    private val latLngDtoAdapter: JsonAdapter<LatLngDto> =
        moshi.adapter(LatLngDto::class.java, emptySet(), "startLocation")

    /**
     * A local still null after the loop means its name never appeared; a name seen twice just
     * overwrites the earlier value, so the last one wins.
     */
    override fun fromJson(reader: JsonReader): LegDto {
        reader.beginObject()

        var startAddress: String? = null
        var endAddress: String? = null
        var distance: TextValueDto? = null
        var duration: TextValueDto? = null
        var durationInTraffic: TextValueDto? = null
        var steps: List<StepDto>? = null
        var startLocation: LatLngDto? = null
        var endLocation: LatLngDto? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for a required field fails here through unexpectedNull, a
                // different error from the missing-property one raised after the loop.
                0 -> startAddress = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("startAddress", "start_address", reader)
                1 -> endAddress = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("endAddress", "end_address", reader)
                // No null check: absent and null both leave these optional values null.
                2 -> distance = nullableTextValueDtoAdapter.fromJson(reader)
                3 -> duration = nullableTextValueDtoAdapter.fromJson(reader)
                4 -> durationInTraffic = nullableTextValueDtoAdapter.fromJson(reader)
                5 -> steps = listOfStepDtoAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("steps", "steps", reader)
                6 -> startLocation = latLngDtoAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("startLocation", "start_location", reader)
                7 -> endLocation = latLngDtoAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("endLocation", "end_location", reader)
                -1 -> {
                    // Index -1 is a name not in options; both the name and its value must be
                    // consumed so the reader lands on the next property.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // The object must be closed before building, so the reader is past this leg for whoever
        // reads next.
        reader.endObject()

        // Any required local still null here was never present, e.g. a leg without a steps key
        // fails even if all else is there.
        return LegDto(
            startAddress = startAddress
                ?: throw Util.missingProperty("startAddress", "start_address", reader),
            endAddress = endAddress
                ?: throw Util.missingProperty("endAddress", "end_address", reader),
            distance = distance,
            duration = duration,
            durationInTraffic = durationInTraffic,
            steps = steps
                ?: throw Util.missingProperty("steps", "steps", reader),
            startLocation = startLocation
                ?: throw Util.missingProperty("startLocation", "start_location", reader),
            endLocation = endLocation
                ?: throw Util.missingProperty("endLocation", "end_location", reader),
        )
    }

    /**
     * Unlike fromJson, a null LegDto is refused rather than written.
     */
    override fun toJson(writer: JsonWriter, value: LegDto?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Names follow the same order as the options table, whatever the values.
        writer.beginObject()
        writer.name("start_address")
        stringAdapter.toJson(writer, value.startAddress)
        writer.name("end_address")
        stringAdapter.toJson(writer, value.endAddress)
        writer.name("distance")
        nullableTextValueDtoAdapter.toJson(writer, value.distance)
        writer.name("duration")
        nullableTextValueDtoAdapter.toJson(writer, value.duration)
        writer.name("duration_in_traffic")
        nullableTextValueDtoAdapter.toJson(writer, value.durationInTraffic)
        writer.name("steps")
        listOfStepDtoAdapter.toJson(writer, value.steps)
        writer.name("start_location")
        latLngDtoAdapter.toJson(writer, value.startLocation)
        writer.name("end_location")
        latLngDtoAdapter.toJson(writer, value.endLocation)
        writer.endObject()
    }

    /**
     * Label shown when the adapter is printed.
     */
    override fun toString(): String = "GeneratedJsonAdapter(LegDto)"
}
