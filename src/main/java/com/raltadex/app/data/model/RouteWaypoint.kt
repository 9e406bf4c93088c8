package com.raltadex.app.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * An origin or destination of a computeRoutes request, given by its location.
 */
@JsonClass(generateAdapter = true)
data class RouteWaypoint(
    @Json(name = "location") val location: RouteLocation,
)
