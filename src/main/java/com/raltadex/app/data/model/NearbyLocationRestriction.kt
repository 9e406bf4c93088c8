/*
 * Wraps a single required NearbyCircle under the JSON key "circle".
 */
package com.raltadex.app.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NearbyLocationRestriction(
    @Json(name = "circle") val circle: NearbyCircle
)
