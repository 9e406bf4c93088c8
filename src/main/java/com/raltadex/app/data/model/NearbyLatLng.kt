/*
 * Holds a point as a latitude and a longitude, both required Double values.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NearbyLatLng(
    @Json(name = "latitude")  val latitude: Double,
    @Json(name = "longitude") val longitude: Double
)
