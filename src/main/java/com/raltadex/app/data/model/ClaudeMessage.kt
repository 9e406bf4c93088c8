/*
 * Moshi-serialisable chat message pairing a role with plain string content; both fields are
 * required.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ClaudeMessage(
    @Json(name = "role") val role: String,
    @Json(name = "content") val content: String
)
