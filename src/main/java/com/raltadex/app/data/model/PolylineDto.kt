/*
 * JSON model holding a polyline's points string, which is required.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PolylineDto(
    @Json(name = "points") val points: String,
)
