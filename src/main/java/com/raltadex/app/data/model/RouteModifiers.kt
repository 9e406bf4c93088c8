/*
 * Holds two route-avoidance flags, each false when left out of the JSON.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RouteModifiers(
    @Json(name = "avoidTolls") val avoidTolls: Boolean = false,
    @Json(name = "avoidHighways") val avoidHighways: Boolean = false
)
