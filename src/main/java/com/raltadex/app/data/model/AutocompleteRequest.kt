package com.raltadex.app.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A Places autocomplete request: the typed text, optionally biased to a circle around the user.
 */
@JsonClass(generateAdapter = true)
data class AutocompleteRequest(
    @Json(name = "input") val input: String,
    @Json(name = "locationBias") val locationBias: NearbyLocationRestriction? = null,
)
