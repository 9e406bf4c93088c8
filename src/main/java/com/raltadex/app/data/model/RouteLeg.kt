package com.raltadex.app.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * One leg of a Routes API route; absent keys take their defaults.
 */
@JsonClass(generateAdapter = true)
data class RouteLeg(
    @Json(name = "distanceMeters") val distanceMeters: Int = 0,
    @Json(name = "duration") val duration: String = "",
)
