/*
 * Converts LatLngDto to and from JSON with Moshi's streaming API, sharing one Double adapter for
 * both keys. Neither property has a default, so no mask or reflective constructor is needed.
 * fromJson collects both values and then calls the constructor directly, failing if either is
 * missing.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

class LatLngDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<LatLngDto>() {

    private val options = JsonReader.Options.of("lat", "lng")

    private val doubleAdapter: JsonAdapter<Double> =
        moshi.adapter(Double::class.java, emptySet(), "lat")

    override fun fromJson(reader: JsonReader): LatLngDto {
        reader.beginObject()
        // Nullable holders let the final check tell an absent key apart from a value that was
        // read.
        var lat: Double? = null
        var lng: Double? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    // Unknown keys are skipped with their values; only lat and lng are kept.
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null throws here; a duplicate lat key overwrites the earlier value.
                    lat = doubleAdapter.fromJson(reader)
                        ?: throw unexpectedNull("lat", "lat", reader)
                }
                1 -> {
                    lng = doubleAdapter.fromJson(reader)
                        ?: throw unexpectedNull("lng", "lng", reader)
                }
            }
        }
        reader.endObject()

        // Example: {"lat": 1.5} ends with lng still null, so missingProperty throws for lng.
        return LatLngDto(
            lat = lat ?: throw missingProperty("lat", "lat", reader),
            lng = lng ?: throw missingProperty("lng", "lng", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: LatLngDto?) {
        // Null values throw; nullable values must go through a nullSafe wrapper.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("lat")
        doubleAdapter.toJson(writer, value_.lat)
        writer.name("lng")
        doubleAdapter.toJson(writer, value_.lng)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(LatLngDto)"
}
