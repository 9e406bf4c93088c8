package com.raltadex.app.domain.model

import com.google.android.gms.maps.model.LatLng

// ═══════════════════════════════════════════════════════════════
//  POI MODEL  (Point of Interest along a route)
// ═══════════════════════════════════════════════════════════════

/**
 * A point of interest near a route, with its rating, opening state
 * and how far off the route it lies.
 */
data class POI(
    val placeId:                       String,
    val name:                          String,
    val address:                       String,
    val latLng:                        LatLng,
    val rating:                        Double?,
    val ratingCount:                   Int?,
    val isOpenNow:                     Boolean?,
    val priceLevel:                    Int?,
    val types:                         List<String>,
    val distanceFromRouteMeters:       Int,           // meters off the route
    val estimatedDetourMinutes:        Int,
    val routeProgressIndex:            Int            // position along route
) {
    fun formattedRating(): String =
        rating?.let { "${"%.1f".format(it)} ★" } ?: "No rating"

    /**
     * Zero or negative minutes read as "< 1 min detour".
     */
    fun formattedDetour(): String =
        if (estimatedDetourMinutes < 1) "< 1 min detour"
        else "$estimatedDetourMinutes min detour"

    /**
     * 1_609 is meters per mile, so 2414 m shows "1.5mi off route".
     */
    fun formattedDistance(): String = when {
        // Anything under 100 m counts as on the route.
        distanceFromRouteMeters < 100    -> "on your route"
        distanceFromRouteMeters < 1_609  -> "${distanceFromRouteMeters}m off route"
        else -> "${"%.1f".format(distanceFromRouteMeters / 1_609.0)}mi off route"
    }

    /**
     * A null rating or unknown open state is left out. The detour is always added, so the result
     * is never empty, e.g. "4.5 stars, open now, 3 min detour".
     */
    fun ttsDescriptor(): String {
        val parts = mutableListOf<String>()
        if (rating != null) parts += "${"%.1f".format(rating)} stars"
        if (isOpenNow == true) parts += "open now" else if (isOpenNow == false) parts += "currently closed"
        parts += "${formattedDetour()}"
        return parts.joinToString(", ")
    }
}
