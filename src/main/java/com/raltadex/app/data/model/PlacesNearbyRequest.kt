/*
 * Request body for a nearby-places search: the place types to match, a result cap that defaults to
 * 10, a location restriction, and a ranking that defaults to DISTANCE.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PlacesNearbyRequest(
    @Json(name = "includedTypes") val includedTypes: List<String>,
    @Json(name = "maxResultCount") val maxResultCount: Int = 10,
    @Json(name = "locationRestriction") val locationRestriction: NearbyLocationRestriction,
    @Json(name = "rankPreference") val rankPreference: String = "DISTANCE",
)
