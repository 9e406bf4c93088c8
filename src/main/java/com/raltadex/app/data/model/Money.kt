/*
 * Holds an amount in a currency as a units string plus optional nanos.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Money(
    @Json(name = "currencyCode") val currencyCode: String,
    @Json(name = "units") val units: String = "0",
    @Json(name = "nanos") val nanos: Long? = null,
)
