/*
 * Holds estimated toll prices as a list of Money, which is empty when the key is absent.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TollInfo(
  @Json(name = "estimatedPrice") val estimatedPrice: List<Money> = emptyList(),
)
