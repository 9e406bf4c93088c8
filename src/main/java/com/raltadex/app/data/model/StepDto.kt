/*
 * Models one step of a route read from JSON: HTML instruction text, optional distance and
 * duration, start and end points, a polyline, an optional maneuver and a travel mode.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Only maneuver and travelMode have Kotlin defaults, so travelMode becomes "DRIVING" when its key
 * is absent.
 */
@JsonClass(generateAdapter = true)
data class StepDto(
    @Json(name = "html_instructions") val htmlInstructions: String,
    @Json(name = "distance") val distance: TextValueDto?,
    @Json(name = "duration") val duration: TextValueDto?,
    @Json(name = "start_location") val startLocation: LatLngDto,
    @Json(name = "end_location") val endLocation: LatLngDto,
    @Json(name = "polyline") val polyline: PolylineDto,
    @Json(name = "maneuver") val maneuver: String? = null,
    @Json(name = "travel_mode") val travelMode: String = "DRIVING",
)
