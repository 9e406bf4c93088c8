/*
 * Nearby-places search response; a missing places key yields an empty list.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PlacesNearbyResponse(
    @Json(name = "places") val places: List<NearbyPlace> = emptyList(),
)
