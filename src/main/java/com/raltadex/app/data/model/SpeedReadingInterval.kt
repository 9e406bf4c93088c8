package com.raltadex.app.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Traffic speed over the polyline points [start, end). The API omits a zero start index, and speed is NORMAL, SLOW or TRAFFIC_JAM.
 */
@JsonClass(generateAdapter = true)
data class SpeedReadingInterval(
    @Json(name = "startPolylinePointIndex") val startPolylinePointIndex: Int = 0,
    @Json(name = "endPolylinePointIndex") val endPolylinePointIndex: Int = 0,
    @Json(name = "speed") val speed: String = "NORMAL",
)
