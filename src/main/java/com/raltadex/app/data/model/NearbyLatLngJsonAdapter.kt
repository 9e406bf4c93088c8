/*
 * Reads and writes a NearbyLatLng as a JSON object with keys "latitude" and "longitude", both
 * handled by one Double adapter from Moshi. fromJson accepts the keys in any order, skips unknown
 * keys and builds the point once the object closes. toJson always writes latitude first.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class NearbyLatLngJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<NearbyLatLng>() {
    private val options: JsonReader.Options = JsonReader.Options.of("latitude", "longitude")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java,
            emptySet(), "latitude")

    public override fun fromJson(reader: JsonReader): NearbyLatLng {
        var latitude: Double? = null
        var longitude: Double? = null
        reader.beginObject()
        // Given {"longitude": 2.0, "latitude": 1.0, "alt": 5}, longitude is set first and "alt" is
        // skipped. The result is latitude 1.0, longitude 2.0.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> latitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "latitude", "latitude", reader)
                1 -> longitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "longitude", "longitude", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Missing-key checks run only after endObject, so the whole object is consumed before an
        // absent field raises an error.
        reader.endObject()
        return NearbyLatLng(
            latitude = latitude ?: throw Util.missingProperty("latitude", "latitude", reader),
            longitude = longitude ?: throw Util.missingProperty("longitude", "longitude", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: NearbyLatLng?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("latitude")
        doubleAdapter.toJson(writer, value_.latitude)
        writer.name("longitude")
        doubleAdapter.toJson(writer, value_.longitude)
        writer.endObject()
    }

    /**
     * The capacity of 34 equals the length of the built string.
     */
    public override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("NearbyLatLng").append(')')
    }
}
