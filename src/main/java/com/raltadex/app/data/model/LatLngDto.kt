/*
 * Holds a lat and lng pair of doubles, both required when read from JSON.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LatLngDto(
    @Json(name = "lat") val lat: Double,
    @Json(name = "lng") val lng: Double,
)
