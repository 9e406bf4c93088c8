package com.raltadex.app.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A Routes API location: its latLng is required.
 */
@JsonClass(generateAdapter = true)
data class RouteLocation(
    @Json(name = "latLng") val latLng: RoutesLatLng,
)
