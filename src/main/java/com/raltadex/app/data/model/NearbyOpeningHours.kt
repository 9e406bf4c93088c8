/*
 * Holds an optional open-now flag that stays null when the key is absent.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NearbyOpeningHours(
    @Json(name = "openNow") val openNow: Boolean? = null
)
