/*
 * Moshi-serialisable content item with a required type and a text that defaults to an empty
 * string.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ClaudeContent(
    @Json(name = "type") val type: String,
    @Json(name = "text") val text: String = ""
)
