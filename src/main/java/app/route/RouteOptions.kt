package app.route

import com.raltadex.app.domain.model.Route

/**
 * Result of fetching route options: both fastest and toll-free routes.
 */
data class RouteOptions(
    val routes : List<Route>,
    val recommendedRoute : Route,
    val tollFreeRoute : Route?
)
