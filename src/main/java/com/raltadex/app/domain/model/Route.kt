/*
 * Describes a computed route with its steps, line points, totals and toll details, and formats its
 * distance and duration for display.
 */
package com.raltadex.app.domain.model

import com.google.android.gms.maps.model.LatLng

data class Route(
    val summary: String,
    val steps: List<RouteStep>,
    val polylinePoints: List<LatLng>,
    val totalDistanceMeters: Int,
    val totalDurationSeconds: Int,
    val totalDurationInTrafficSeconds: Int,
    val hasTolls: Boolean,
    val estimatedTollCostUsd: Double? = null,
    val originAddress: String,
    val destinationAddress: String
) {
    val totalDistanceMiles: Double get() = totalDistanceMeters / 1609.34
    /**
     * Uses the traffic time when it is above zero, else the plain time, truncated to whole
     * minutes.
     */
    val totalDurationMinutes: Int get() = (totalDurationInTrafficSeconds.takeIf { it > 0 } ?: totalDurationSeconds) / 60

    fun formattedDistance(): String {
        val miles = totalDistanceMiles
        // Below about 161 m the distance is shown in whole feet, so 100 m gives 328 ft.
        return if (miles < 0.1) "${(totalDistanceMeters * 3.281).toInt()} ft" else "%.1f mi".format(miles)
    }

    fun formattedDuration(): String {
        val seconds = totalDurationInTrafficSeconds.takeIf { it > 0 } ?: totalDurationSeconds
        val minutes = seconds / 60
        // For example, 9000 s gives 150 min, which is shown as 2 hr 30 min.
        return if (minutes < 60) "$minutes min" else "${minutes / 60} hr ${minutes % 60} min"
    }
}
