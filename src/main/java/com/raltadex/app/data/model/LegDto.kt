/*
 * Carries one route leg parsed from JSON: addresses, coordinates, its steps, and optional distance
 * and duration figures.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Only the three TextValueDto fields may be null or absent; LegDtoJsonAdapter rejects any other
 * missing field.
 */
@JsonClass(generateAdapter = true)
data class LegDto(
    @Json(name = "start_address") val startAddress: String,
    @Json(name = "end_address") val endAddress: String,
    @Json(name = "distance") val distance: TextValueDto?,
    @Json(name = "duration") val duration: TextValueDto?,
    @Json(name = "duration_in_traffic") val durationInTraffic: TextValueDto?,
    @Json(name = "steps") val steps: List<StepDto>,
    @Json(name = "start_location") val startLocation: LatLngDto,
    @Json(name = "end_location") val endLocation: LatLngDto,
)
