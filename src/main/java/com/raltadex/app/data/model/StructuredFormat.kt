package com.raltadex.app.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A prediction split into the place name and the rest of its address.
 */
@JsonClass(generateAdapter = true)
data class StructuredFormat(
    @Json(name = "mainText") val mainText: NearbyDisplayName,
    @Json(name = "secondaryText") val secondaryText: NearbyDisplayName? = null,
)
