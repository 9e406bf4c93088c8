package com.raltadex.app.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A Routes API coordinate; both values are required.
 */
@JsonClass(generateAdapter = true)
data class RoutesLatLng(
    @Json(name = "latitude") val latitude: Double,
    @Json(name = "longitude") val longitude: Double,
)
