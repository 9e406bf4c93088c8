/*
 * Converts RoutesLatLng to and from a JSON object with required latitude and longitude numbers. It
 * is the innermost piece of the waypoint objects.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RoutesLatLngJsonAdapter(moshi: Moshi) : JsonAdapter<RoutesLatLng>() {

    private val options: JsonReader.Options = JsonReader.Options.of("latitude", "longitude")

    /**
     * One double adapter serves both keys because both have the same type.
     */
    private val doubleAdapter: JsonAdapter<Double> =
        moshi.adapter(Double::class.java, emptySet(), "latitude")

    /**
     * Every key is required: a JSON null throws unexpectedNull, and a missing key throws
     * missingProperty after the object closes. Unknown keys are skipped.
     */
    override fun fromJson(reader: JsonReader): RoutesLatLng {
        // The boxed Double? locals start null so that a missing key can be told apart from a real
        // 0.0 coordinate.
        var latitude: Double? = null
        var longitude: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> latitude = doubleAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("latitude", "latitude", reader)
                1 -> longitude = doubleAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("longitude", "longitude", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Latitude is checked first, so {} reports latitude as missing, and {"latitude":40.0}
        // reports longitude as missing.
        return RoutesLatLng(
            latitude = latitude ?: throw Util.missingProperty("latitude", "latitude", reader),
            longitude = longitude ?: throw Util.missingProperty("longitude", "longitude", reader),
        )
    }

    /**
     * Writes latitude before longitude, whatever the input order, so
     * {"longitude":2.0,"latitude":1.0} is written back as {"latitude":1.0,"longitude":2.0}.
     */
    override fun toJson(writer: JsonWriter, value_: RoutesLatLng?) {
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

    override fun toString(): String = "GeneratedJsonAdapter(RoutesLatLng)"
}
