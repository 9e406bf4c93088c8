package com.raltadex.app.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * One suggestion; only place predictions are used (query predictions leave it null).
 */
@JsonClass(generateAdapter = true)
data class AutocompleteSuggestion(
    @Json(name = "placePrediction") val placePrediction: AutocompletePrediction? = null,
)
