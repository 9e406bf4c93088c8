/*
 * Builds one nearby-places request centred on a waypoint and returns the matching places. With a
 * keyword, the request asks for the broad "establishment" type and narrows the results afterwards
 * by a case-insensitive name match; without one, the caller's types are sent and nothing is
 * filtered.
 */
package app.poi

import android.util.Log
import com.raltadex.app.data.model.NearbyCircle
import com.raltadex.app.data.model.NearbyLatLng
import com.raltadex.app.data.model.NearbyLocationRestriction
import com.raltadex.app.data.model.NearbyPlace
import com.raltadex.app.data.model.PlacesNearbyRequest
import com.google.android.gms.maps.model.LatLng

/**
 * Searches near one waypoint.
 *
 * Each matching place is paired with the waypoint's index; a failed search is
 * logged and yields an empty list.
 */
internal suspend fun CorridorPoiRepository.searchWaypoint(
    keyword: String?,
    searchTypes: List<String>,
    wp: LatLng,
    radius: Double,
    waypointIndex: Int
): List<Pair<NearbyPlace, Int>> {
    return try {
        val types = if (keyword != null) listOf("establishment") else searchTypes
        // Asks for at most 10 places inside a circle of the given radius around the waypoint.
        val req = PlacesNearbyRequest(types, 10, NearbyLocationRestriction(NearbyCircle(NearbyLatLng(wp.latitude, wp.longitude), radius)))
        placesApi.searchNearby(
            nearbyUrl,
            apiKey,
            "places.id,places.displayName,places.formattedAddress,places.location,places.rating,places.userRatingCount,places.regularOpeningHours.openNow,places.priceLevel,places.types,places.primaryType",
            req
        ).places
            .filter { keyword == null || it.name.contains(keyword, ignoreCase = true) }
            .map { it to waypointIndex }
    } catch (e: Exception) {
        // Rethrows cancellation so that a cancelled caller stops, rather than getting an empty
        // list as if the search had failed.
        if (e is kotlinx.coroutines.CancellationException) throw e
        Log.w("POIRepository", "Search failed at waypoint $waypointIndex: ${e.message}")
        emptyList()
    }
}
