/*
 * Request body model: callers must supply the system prompt and the messages, while model and
 * max_tokens fall back to a fixed default model string and 1024.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ClaudeRequest(
    @Json(name = "model") val model: String = "claude-haiku-4-5-20251001",
    @Json(name = "max_tokens") val maxTokens: Int = 1024,
    @Json(name = "system") val system: String,
    @Json(name = "messages") val messages: List<ClaudeMessage>
)
