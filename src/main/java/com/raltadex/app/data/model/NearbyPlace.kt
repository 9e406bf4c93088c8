/*
 * Holds one nearby place as read from JSON by NearbyPlaceJsonAdapter. Keys that may be absent get
 * defaults, and a few computed views sit over the raw fields.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NearbyPlace(
    @Json(name = "id") val id: String,
    @Json(name = "displayName") val displayName: NearbyDisplayName?,
    @Json(name = "formattedAddress") val formattedAddress: String = "",
    @Json(name = "location") val location: NearbyLatLng?,
    @Json(name = "rating") val rating: Double? = null,
    @Json(name = "userRatingCount") val userRatingCount: Int? = null,
    @Json(name = "regularOpeningHours") val regularOpeningHours: NearbyOpeningHours? = null,
    @Json(name = "priceLevel") val priceLevel: String? = null,
    @Json(name = "types") val types: List<String> = emptyList(),
    @Json(name = "primaryType") val primaryType: String? = null
) {
    /**
     * Falls back to "Unknown" when no display text is reachable.
     */
    val name: String get() = displayName?.text ?: "Unknown"

    /**
     * Maps the price strings to 0 through 4; for example, "PRICE_LEVEL_MODERATE" gives 2, while
     * null or any other string gives -1.
     */
    val priceLevelInt: Int get() = when (priceLevel) {
        "PRICE_LEVEL_FREE" -> 0
        "PRICE_LEVEL_INEXPENSIVE" -> 1
        "PRICE_LEVEL_MODERATE" -> 2
        "PRICE_LEVEL_EXPENSIVE" -> 3
        "PRICE_LEVEL_VERY_EXPENSIVE" -> 4
        else -> -1
    }

    val isOpenNow: Boolean? get() = regularOpeningHours?.openNow
}
