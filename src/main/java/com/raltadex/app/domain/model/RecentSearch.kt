/*
 * Holds one saved place search with its save time, and turns it back into a place result.
 */
package com.raltadex.app.domain.model

import com.google.android.gms.maps.model.LatLng

data class RecentSearch(
    val id: Long,
    val placeId: String,
    val name: String,
    val address: String,
    val latLng: LatLng,
    val timestamp: Long
) {
    /**
     * Carries over the place fields only; id and timestamp are dropped.
     */
    fun toPlaceResult(): PlaceResult = PlaceResult(
        placeId = placeId,
        name = name,
        address = address,
        latLng = latLng
    )
}
