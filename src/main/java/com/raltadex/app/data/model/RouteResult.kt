/*
 * Describes one route and derives whole seconds and a USD toll from its raw fields.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RouteResult(
    @Json(name = "description") val description: String = "",
    @Json(name = "duration") val duration: String = "",
    @Json(name = "distanceMeters") val distanceMeters: Int = 0,
    @Json(name = "travelAdvisory") val travelAdvisory: TravelAdvisory? = null,
    @Json(name = "legs") val legs: List<RouteLeg> = emptyList(),
    @Json(name = "polyline") val polyline: EncodedPolyline? = null
) {
    /**
     * Example: "345s" gives 345; text that is not a whole number once a trailing "s" is removed
     * gives 0.
     */
    val durationSeconds: Int
        get() = duration.removeSuffix("s").toIntOrNull() ?: 0

    val tollCostUsd: Double?
        get() {
            val toll = travelAdvisory?.tollInfo?.estimatedPrice
                ?.firstOrNull { it.currencyCode == "USD" } ?: return null
            // Example: units "12" and nanos 500000000 give 12.5; a missing advisory, toll info or
            // USD entry gives null.
            return (toll.units.toLongOrNull() ?: 0L) + (toll.nanos ?: 0L) / 1_000_000_000.0
        }
}
