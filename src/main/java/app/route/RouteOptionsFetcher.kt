/*
 * Requests the fastest and the toll-free routes between two points from the repository, one after
 * the other, and combines them into a RouteOptions. Only a failure of the fastest request fails
 * the result, while a failed toll-free request leaves tollFreeRoute null.
 */
package app.route

import repository.RouteRepository
import com.google.android.gms.maps.model.LatLng

class RouteOptionsFetcher(
    private val routeRepository : RouteRepository
) {
    suspend fun fetchRouteOptions(
        origin : LatLng,
        destination : LatLng
    ) : Result<RouteOptions> {
        // Coordinates are passed to the repository as a "latitude,longitude" string.
        val originStr = "${origin.latitude},${origin.longitude}"
        val destStr = "${destination.latitude},${destination.longitude}"

        // Fetch fastest route
        val fastestResult = routeRepository.getRoutes(originStr, destStr, avoidTolls = false)

        // Fetch toll-free route
        val tollFreeResult = routeRepository.getRoutes(originStr, destStr, avoidTolls = true)

        return fastestResult.map { fastestRoutes ->
            val tollFreeRoutes = tollFreeResult.getOrNull()

            // Recommended = fastest by traffic-aware duration
            val recommended = fastestRoutes.minByOrNull { it.totalDurationInTrafficSeconds } ?: fastestRoutes.first()
            // The first toll-free route is used as returned, without ranking.
            val tollFree = tollFreeRoutes?.firstOrNull()

            RouteOptions(
                routes = fastestRoutes,
                recommendedRoute = recommended,
                tollFreeRoute = tollFree
            )
        }
    }
}
