package com.raltadex.app.domain.model

import com.google.android.gms.maps.model.LatLng

/**
 * Toll pricing details for a route (Domain model).
 *
 * [estimatedCostUsd]  — Estimated passenger vehicle cost in USD.
 *
 * [tagRateUsd]        — Optional rate for drivers paying with a toll tag.
 *                        Falls back to [estimatedCostUsd] when formatted.
 *
 * [mailRateUsd]       — Optional rate for drivers who receive a bill in the
 *                        mail (the "Pay by Mail" tier). When missing, it is
 *                        estimated as 1.3 times [estimatedCostUsd].
 */
data class TollInfo(
    val estimatedCostUsd: Double,
    val tagRateUsd: Double? = null,
    val mailRateUsd: Double? = null,
    val source: Source,
    val isEstimate: Boolean = source != Source.ROUTES_API,
    /**
     * Speed bands along the route polyline. Empty if no data is available.
     */
    val speedSegments: List<TrafficSegment> = emptyList(),
    /**
     * The traffic polyline points. Empty if no data is available.
     */
    val trafficPolylinePoints: List<LatLng> = emptyList()
) {
    fun formattedCost(): String = "$%.2f".format(estimatedCostUsd)
    /**
     * When mailRateUsd is missing, it is shown as 1.3 times the estimate, so 4.00 gives "$5.20".
     * isMailRateEstimated is true exactly when this fallback applies.
     */
    fun formattedMailRate(): String = "$%.2f".format(mailRateUsd ?: (estimatedCostUsd * 1.3))
    fun formattedTagRate(): String = "$%.2f".format(tagRateUsd ?: estimatedCostUsd)
    val isMailRateEstimated: Boolean get() = mailRateUsd == null

    enum class Source {
        ROUTES_API,
        LOCAL_DB,
        UNAVAILABLE
    }

    /**
     * ROUTES_API gives an empty string and LOCAL_DB starts with a space, so both can be appended
     * after a price. UNAVAILABLE is a standalone phrase.
     */
    fun sourceLabel(): String = when (source) {
        Source.ROUTES_API -> ""
        Source.LOCAL_DB -> " (est.)"
        Source.UNAVAILABLE -> "pricing unavailable"
    }
}
