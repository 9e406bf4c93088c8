package app.poi

import com.raltadex.app.data.model.NearbyPlace
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Executes the independent waypoint searches in parallel.
 *
 * Each result keeps the index of the waypoint it was found at.
 */
internal suspend fun CorridorPoiRepository.searchWaypoints(
    waypoints: List<LatLng>, keyword: String?, searchTypes: List<String>,
    radius: Double
): List<Pair<NearbyPlace, Int>> = coroutineScope {
    // Results are flattened in waypoint order, and since each search catches its own failure, one
    // failed waypoint never cancels the rest.
    waypoints.mapIndexed { i, wp ->
        async { searchWaypoint(keyword, searchTypes, wp, radius, i) }
    }.awaitAll().flatten()
}
