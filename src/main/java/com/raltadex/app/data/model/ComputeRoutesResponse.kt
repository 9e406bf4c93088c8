/*
 * Wraps the list of computed routes, empty when the response omits it.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ComputeRoutesResponse(
    @Json(name = "routes") val routes: List<RouteResult> = emptyList(),
)
