/*
 * Prices the tolls on a route in two tiers. fetchTollInfo first asks the Routes API for routes
 * between the endpoints and uses a priced one, carrying along its traffic speed intervals and
 * decoded polyline. If the call fails or no route has a price, it scans every row of the toll
 * table for road names or aliases that appear as whole words in the route's text and sums their
 * car prices. A null result means neither tier found a toll.
 */
package app.poi

import app.data.tolls.TollRoadSeeder
import app.remote.api.RoutesApi
import com.google.android.gms.maps.model.LatLng
import com.raltadex.app.data.model.ComputeRoutesRequest
import com.raltadex.app.data.model.RouteLocation
import com.raltadex.app.data.model.RouteWaypoint
import com.raltadex.app.data.model.RoutesLatLng
import com.raltadex.app.domain.model.SpeedLevel
import com.raltadex.app.domain.model.TollInfo
import com.raltadex.app.domain.model.TrafficSegment
import dao.TollRoadDao
import data.RouteRepositoryImpl

/**
 * Toll prices for a route: the Routes API's price when it has one, otherwise an estimate from the
 * local toll table, matched by road names and aliases in the route's summary and steps.
 */
class TollRepository(
    private val tollRoadDao: TollRoadDao,
    private val routesApi: RoutesApi,
    private val apiKey: String,
) {
    internal val seeder = TollRoadSeeder(tollRoadDao)

    /** Null when neither the API nor the table knows a toll on the route. */
    suspend fun fetchTollInfo(origin: LatLng, destination: LatLng, routeSummary: String, routeStepInstructions: List<String>): TollInfo? {
        // Any exception from the call yields an empty list, which sends the method on to the local
        // table; only routes with a toll price are kept.
        val priced = runCatching {
            routesApi.computeRoutes(
                apiKey, FIELD_MASK,
                ComputeRoutesRequest(origin.toWaypoint(), destination.toWaypoint())
            ).routes.filter { it.tollCostUsd != null }
        }.getOrDefault(emptyList())
        val route = priced.firstOrNull { it.description.equals(routeSummary, ignoreCase = true) } ?: priced.firstOrNull()
        if (route != null) {
            return TollInfo(
                estimatedCostUsd = route.tollCostUsd!!,
                source = TollInfo.Source.ROUTES_API,
                speedSegments = route.travelAdvisory?.speedReadingIntervals.orEmpty().map {
                    // Speed names not among SpeedLevel's entries fall back to NORMAL.
                    TrafficSegment(it.startPolylinePointIndex, it.endPolylinePointIndex,
                        SpeedLevel.entries.firstOrNull { level -> level.name == it.speed } ?: SpeedLevel.NORMAL)
                },
                trafficPolylinePoints = route.polyline?.let { RouteRepositoryImpl.decodePolyline(it.encodedPolyline) }.orEmpty(),
            )
        }
        val text = listOf(routeSummary) + routeStepInstructions
        // Each road is tested once, so a road named in several steps still counts once in the sum;
        // its names are the comma-split aliases plus roadName, trimmed, with blanks dropped.
        val roads = tollRoadDao.getAll().filter { road ->
            (road.aliases.split(',') + road.roadName).map { it.trim() }.filter { it.isNotEmpty() }.any { name ->
                val pattern = Regex("(?<![A-Za-z0-9])" + Regex.escape(name) + "(?![A-Za-z0-9])", RegexOption.IGNORE_CASE)
                text.any { pattern.containsMatchIn(it) }
            }
        }
        if (roads.isEmpty()) return null
        return TollInfo(estimatedCostUsd = roads.sumOf { it.passengerCarUsdEquivalent }, source = TollInfo.Source.LOCAL_DB)
    }

    private fun LatLng.toWaypoint() = RouteWaypoint(RouteLocation(RoutesLatLng(latitude, longitude)))

    private companion object {
        const val FIELD_MASK = "routes.description,routes.duration,routes.distanceMeters,routes.polyline," +
            "routes.travelAdvisory.tollInfo,routes.travelAdvisory.speedReadingIntervals"
    }
}
