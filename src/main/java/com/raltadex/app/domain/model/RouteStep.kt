/*
 * Describes one step of a route and formats its length in feet or miles.
 */
package com.raltadex.app.domain.model

import com.google.android.gms.maps.model.LatLng

data class RouteStep(
    val instruction: String,
    val distanceMeters: Int,
    val durationSeconds: Int,
    val startLatLng: LatLng,
    val endLatLng: LatLng,
    val polylinePoints: List<LatLng>,
    val maneuver: String?
) {
    val distanceMiles: Double get() = distanceMeters / 1609.34

    /**
     * Under 160 m the feet are truncated and up to half a mile they are rounded, so 160 m gives
     * 525 ft.
     */
    fun formattedDistance(): String = when {
        distanceMeters < 160 -> "${(distanceMeters * 3.281).toInt()} ft"
        distanceMiles < 0.5 -> "%.0f ft".format(distanceMeters * 3.281)
        else -> "%.1f mi".format(distanceMiles)
    }
}
