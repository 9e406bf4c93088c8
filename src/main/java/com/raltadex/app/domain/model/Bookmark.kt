/*
 * Saved place that converts to a PlaceResult, showing its label as the name unless the label is
 * blank.
 */
package com.raltadex.app.domain.model

import com.google.android.gms.maps.model.LatLng

data class Bookmark(
    val id: Long,
    val label: String,
    val placeId: String,
    val name: String,
    val address: String,
    val latLng: LatLng,
    val createdAt: Long
) {
    fun toPlaceResult() = PlaceResult(
        placeId = placeId,
        name = label.ifBlank { name },
        address = address,
        latLng = latLng
    )
}
