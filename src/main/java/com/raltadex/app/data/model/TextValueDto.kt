package com.raltadex.app.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** Pairs human-facing text with a numeric value. */
@JsonClass(generateAdapter = true)
data class TextValueDto(
    @Json(name = "text") val text: String,
    @Json(name = "value") val value: Int,
)
