/*
 * Describes the body of a route computation request: origin and destination are required, while
 * travel mode, routing preference, alternatives, extra computations and route modifiers fall back
 * to the defaults below when omitted.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ComputeRoutesRequest(
    @Json(name = "origin")         val origin: RouteWaypoint,
    @Json(name = "destination")    val destination: RouteWaypoint,
    @Json(name = "travelMode")     val travelMode: String = "DRIVE",
    @Json(name = "routingPreference") val routingPreference: String = "TRAFFIC_AWARE",
    @Json(name = "computeAlternativeRoutes") val computeAlternativeRoutes: Boolean = true,
    @Json(name = "extraComputations") val extraComputations: List<String> = listOf("TOLLS"),
    @Json(name = "routeModifiers") val routeModifiers: RouteModifiers = RouteModifiers(),
)
