/*
 * Maps a JSON object with a required status, a route list defaulting to empty, and optional error
 * text.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DirectionsResponse(
    @Json(name = "status") val status: String,
    @Json(name = "routes") val routes: List<RouteDto> = emptyList(),
    @Json(name = "error_message") val errorMessage: String? = null,
)
