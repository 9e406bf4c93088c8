/*
 * Holds a place's id, name, address and LatLng position, with types defaulting to an empty list.
 */
package com.raltadex.app.domain.model

import com.google.android.gms.maps.model.LatLng

data class PlaceResult(
    val placeId: String,
    val name: String,
    val address: String,
    val latLng: LatLng,
    val types: List<String> = emptyList()
)
