package com.raltadex.app.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A Directions API route. A missing summary is empty, missing legs an empty list and a missing overview_polyline null.
 */
@JsonClass(generateAdapter = true)
data class RouteDto(
    @Json(name = "summary") val summary: String = "",
    @Json(name = "legs") val legs: List<LegDto> = emptyList(),
    @Json(name = "overview_polyline") val overviewPolyline: PolylineDto? = null,
)
