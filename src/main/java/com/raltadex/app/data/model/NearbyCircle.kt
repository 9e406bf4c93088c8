/*
 * Describes a circular area by a center point and a radius.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NearbyCircle(
    @Json(name = "center") val center: NearbyLatLng,
    @Json(name = "radius") val radius: Double,
)
