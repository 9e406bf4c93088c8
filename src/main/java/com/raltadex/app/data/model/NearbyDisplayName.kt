/*
 * Holds a name as its text plus a language code that defaults to "en".
 */
package com.raltadex.app.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NearbyDisplayName(
    @Json(name = "text")         val text: String,
    @Json(name = "languageCode") val languageCode: String = "en"
)
