/*
 * Converts RouteWaypoint, the origin or destination wrapper of a computeRoutes request, to and
 * from a JSON object. Its single location key nests a RouteLocation, which in turn holds the
 * coordinates.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RouteWaypointJsonAdapter(moshi: Moshi) : JsonAdapter<RouteWaypoint>() {

    private val options: JsonReader.Options = JsonReader.Options.of("location")

    private val routeLocationAdapter: JsonAdapter<RouteLocation> =
        moshi.adapter(RouteLocation::class.java, emptySet(), "location")

    /**
     * Every key is required: a JSON null throws unexpectedNull, and a missing key throws
     * missingProperty after the object closes. Unknown keys are skipped.
     */
    override fun fromJson(reader: JsonReader): RouteWaypoint {
        // location starts null and is set only by a non-null parse, so a null after the loop means
        // the key never appeared.
        var location: RouteLocation? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> location = routeLocationAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("location", "location", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // {} throws missingProperty for location, but only after endObject, so the reader has
        // already moved past the empty object.
        return RouteWaypoint(
            location = location ?: throw Util.missingProperty("location", "location", reader),
        )
    }

    /**
     * Writes location as a nested object through the RouteLocation adapter.
     */
    override fun toJson(writer: JsonWriter, value_: RouteWaypoint?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("location")
        routeLocationAdapter.toJson(writer, value_.location)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(RouteWaypoint)"
}
