package com.raltadex.app.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Data class whose defaults let JSON omit either field; Moshi codegen generates its adapter.
 */
@JsonClass(generateAdapter = true)
data class TravelAdvisory(
    @Json(name = "tollInfo") val tollInfo: TollInfo? = null,
    @Json(name = "speedReadingIntervals") val speedReadingIntervals: List<SpeedReadingInterval> = emptyList()
)
