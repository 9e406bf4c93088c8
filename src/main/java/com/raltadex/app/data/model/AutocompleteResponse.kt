package com.raltadex.app.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Places autocomplete suggestions; an absent suggestions key gives an empty list.
 */
@JsonClass(generateAdapter = true)
data class AutocompleteResponse(
    @Json(name = "suggestions") val suggestions: List<AutocompleteSuggestion> = emptyList(),
)
