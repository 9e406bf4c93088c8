/*
 * A decoded response whose properties map to snake_case JSON keys, with only stopReason allowed to
 * be null.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ClaudeResponse(
    @Json(name = "id") val id: String,
    @Json(name = "type") val type: String,
    @Json(name = "role") val role: String,
    @Json(name = "content") val content: List<ClaudeContent>,
    @Json(name = "model") val model: String,
    @Json(name = "stop_reason") val stopReason: String?,
    @Json(name = "usage") val usage: ClaudeUsage
) {
    /**
     * The text of the first content block whose type is text, or an empty string when there is
     * none.
     */
    val text: String
        get() = content.firstOrNull { it.type == "text" }?.text ?: ""
}
