/*
 * Wraps one encoded polyline string, which falls back to a default when omitted.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EncodedPolyline(
    @Json(name = "encodedPolyline") val encodedPolyline: String = "",
)
