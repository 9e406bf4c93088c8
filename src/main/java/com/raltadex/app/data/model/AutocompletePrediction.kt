package com.raltadex.app.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A predicted place: its id and full text are required; distanceMeters comes only with a location bias.
 */
@JsonClass(generateAdapter = true)
data class AutocompletePrediction(
    @Json(name = "placeId") val placeId: String,
    @Json(name = "text") val text: NearbyDisplayName,
    @Json(name = "structuredFormat") val structuredFormat: StructuredFormat? = null,
    @Json(name = "distanceMeters") val distanceMeters: Int? = null,
)
