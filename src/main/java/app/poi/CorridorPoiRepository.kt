/*
 * Finds places along the stretch of route ahead of the user. It cuts the route at the point
 * nearest the user and picks a few sample waypoints from what remains. It then runs one
 * nearby-places query per waypoint, all at once and with retries. Results are merged, deduplicated
 * by place id and turned into POIs that carry their straight-line distance to the remaining route.
 * Failures outside the per-waypoint retry loop end up as a failed Result.
 */
package app.poi

import android.util.Log
import app.remote.api.PlacesApi
import com.raltadex.app.data.model.NearbyCircle
import com.raltadex.app.data.model.NearbyLatLng
import com.raltadex.app.data.model.NearbyLocationRestriction
import com.raltadex.app.data.model.NearbyPlace
import com.raltadex.app.data.model.PlacesNearbyRequest
import com.raltadex.app.domain.model.POI
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlin.math.cos
import kotlin.math.sqrt

// Corridor Search Logic
class CorridorPoiRepository(
    internal val placesApi: PlacesApi,
    internal val nearbyUrl: String,
    internal val apiKey: String,
) : PoiRepository {

    override suspend fun searchCorridor(
        routePoints: List<LatLng>,
        userLocation: LatLng,
        types: List<String>,
        keyword: String?,
        radiusMeters: Double,
        maxDetourMeters: Double
    ): Result<List<POI>> = runCatching {
        // Drop the part of the route that lies behind the user's closest point
        val trimmedPoints = if (routePoints.isEmpty()) {
            emptyList()
        } else {
            // The strict comparison keeps the earliest index when distances tie. If the user is
            // nearest point 3 of 8, points 3 to 7 remain, so the nearest point stays in the route.
            var closestIndex = 0
            var closestDst = Double.MAX_VALUE
            for ((i, point) in routePoints.withIndex()) {
                val d = distanceMeters(userLocation, point)
                if (d < closestDst) {
                    closestDst = d
                    closestIndex = i
                }
            }
            routePoints.subList(closestIndex, routePoints.size)
        }

        // This is reached only when routePoints was empty, because the trimmed list always keeps
        // at least the nearest point.
        if (trimmedPoints.isEmpty()) return@runCatching emptyList<POI>()

        val waypoints = sampleWaypoints(trimmedPoints, maxDetourMeters)
        Log.d("POIRepository", "Searching ${waypoints.size} corridor waypoints for: $types")

        val results = coroutineScope {
            // The waypoint's index is carried alongside each place and later becomes
            // routeProgressIndex.
            val deferred = waypoints.mapIndexed { index, wp ->
                async {
                    // Up to three attempts. Failures wait 1 s after the first attempt and 2 s
                    // after the second, and a waypoint that still fails contributes no places
                    // instead of failing the whole search.
                    for (attempt in 1..3) {
                        try {
                            // As in searchWaypoint: a keyword search asks for every establishment and
                            // keeps the places whose name contains the keyword.
                            val response = placesApi.searchNearby(
                                nearbyUrl,
                                apiKey,
                                "places.id,places.displayName,places.formattedAddress,places.location,places.rating,places.userRatingCount,places.regularOpeningHours.openNow,places.priceLevel,places.types,places.primaryType",
                                request = PlacesNearbyRequest(
                                    if (keyword != null) listOf("establishment") else types,
                                    10,
                                    NearbyLocationRestriction(NearbyCircle(NearbyLatLng(wp.latitude, wp.longitude), radiusMeters))
                                )
                            )
                            return@async (response.places ?: emptyList())
                                .filter { keyword == null || it.name.contains(keyword, ignoreCase = true) }
                                .map { place -> place to index }
                        } catch (e: Exception) {
                            // Cancellation is rethrown rather than retried, so cancelling the
                            // caller stops every waypoint job.
                            if (e is kotlinx.coroutines.CancellationException) throw e
                            if (attempt == 3) {
                                Log.e("POIRepository", "Exhausted retries at $wp: ${e.message}")
                                return@async emptyList<Pair<NearbyPlace, Int>>()
                            }
                            Log.w("POIRepository", "Request failed at $wp, retrying ($attempt/2), status: ${(e as? retrofit2.HttpException)?.code() ?: "unknown"} - ${e.message}")
                            delay(1000L * attempt)
                        }
                    }
                    return@async emptyList<Pair<NearbyPlace, Int>>()
                }
            }
            // awaitAll keeps waypoint order, so places from earlier waypoints come first in the
            // flattened list.
            return@coroutineScope deferred.awaitAll().flatten()
        }

        val uniqueById = buildList<Pair<NearbyPlace, Int>> {
            val seenIds = mutableSetOf<String>()
            for (pair in results) {
                // add returns false for an id already seen, so a place found at several waypoints
                // keeps its earliest waypoint index.
                if (seenIds.add(pair.first.id)) {
                    add(pair)
                }
            }
        }

        val pois = buildList {
            uniqueById.forEach { pair ->
                val place = pair.first
                val waypointIndex = pair.second

                // Places without a location are skipped.
                val loc = place.location ?: return@forEach
                val latLng = LatLng(loc.latitude, loc.longitude)

                // Distance is measured against every trimmed route point, not just the sampled
                // waypoints.
                val nearestRoutePoint = nearestPoint(latLng, trimmedPoints)
                val detourMeters = distanceMeters(latLng, nearestRoutePoint).toInt()

                // Assumes a round trip at 600 m per minute, truncated and at least 1. For example,
                // 1,000 m gives 2000/600 = 3.33, so 3 min, and 200 m gives 0.67, so 0, raised to
                // 1.
                val detourMinutes = (detourMeters * 2.0 / 600.0).toInt().coerceAtLeast(1)

                val poi = POI(
                    placeId = place.id,
                    name = place.name,
                    address = place.formattedAddress,
                    latLng = latLng,
                    rating = place.rating,
                    ratingCount = place.userRatingCount,
                    isOpenNow = place.isOpenNow,
                    priceLevel = place.priceLevelInt.takeIf { it >= 0 },
                    types = place.types,
                    distanceFromRouteMeters = detourMeters,
                    estimatedDetourMinutes = detourMinutes,
                    routeProgressIndex = waypointIndex
                )
                add(poi)
            }
        }


        // Nearest to the route first; ties go to the higher rating, and a missing rating counts as
        // 0.
        val sorted = pois.sortedWith(compareBy<POI> { it.distanceFromRouteMeters }.thenByDescending { it.rating ?: 0.0 })
        Log.d("POIRepository", "Found ${sorted.size} POIs (${uniqueById.size} raw)")
        sorted
    }

    companion object {
        fun distanceMeters(a: LatLng, b: LatLng): Double {
            // Uses a flat-earth approximation of 111,111 m per degree, with longitude scaled by
            // the cosine of a's latitude. A 0.01° latitude difference gives about 1,111 m.
            val dLat = (a.latitude - b.latitude) * 111_111.0
            val dLng = (a.longitude - b.longitude) * 111_111.0 * cos(Math.toRadians(a.latitude))
            return sqrt(dLat * dLat + dLng * dLng)
        }

        /**
         * minByOrNull is null only for an empty list, and first() then throws; searchCorridor only
         * passes a non-empty list.
         */
        fun nearestPoint(pt: LatLng, points: List<LatLng>): LatLng =
            points.minByOrNull { distanceMeters(pt, it) } ?: points.first()

        fun sampleWaypoints(
            points: List<LatLng>,
            maxDetourMeters: Double
        ): List<LatLng> {
            if (points.isEmpty()) return emptyList()
            // The route's first point is always sampled.
            val sampled = mutableListOf(points.first())
            var cumulative = 0.0
            var sinceLastSample = 0.0
            for (i in 1 until points.size) {
                val step = distanceMeters(points[i - 1], points[i])
                cumulative += step
                // Sampling stops once total route length passes maxDetourMeters. With 1 km steps
                // and a limit of 20,000, samples fall at 0, 5, 10, 15 and 20 km.
                if (cumulative > maxDetourMeters) break
                sinceLastSample += step
                if (sinceLastSample >= 5_000.0) {
                    sampled.add(points[i])
                    if (sampled.size >= 10) break
                    // Resetting to zero discards any overshoot past 5 km, so later samples can
                    // drift further apart than 5 km.
                    sinceLastSample = 0.0
                }
            }
            return sampled.take(10)
        }
    }
}
