/*
 * Converts RouteLocation to and from a JSON object whose only recognised key is "latLng", and
 * hands the nested value to the RoutesLatLng adapter taken from Moshi at construction. Reading
 * requires that key with a non-null value. Writing emits it every time.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RouteLocationJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RouteLocation>() {

    private val options: JsonReader.Options = JsonReader.Options.of("latLng")
    private val routesLatLngAdapter: JsonAdapter<RoutesLatLng> = moshi.adapter(
        RoutesLatLng::class.java,
        emptySet(), "latLng"
    )

    override fun fromJson(reader: JsonReader): RouteLocation {
        var latLng: RoutesLatLng? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives 0 for "latLng" and -1 for any other key, whose name and value are
            // skipped so unknown fields are tolerated; a repeated "latLng" keeps the last value.
            when (reader.selectName(options)) {
                0 -> latLng = routesLatLngAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("latLng", "latLng", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A null latLng here means the key never appeared, which is reported as a missing property
        // rather than an unexpected null.
        return RouteLocation(
            latLng = latLng ?: throw Util.missingProperty("latLng", "latLng", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: RouteLocation?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("latLng")
        routesLatLngAdapter.toJson(writer, value_.latLng)
        writer.endObject()
    }

    public override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("RouteLocation").append(')')
    }
}
