/*
 * Declares the search for places near a route, taking sample points, the user's position and
 * filters, and returning the places wrapped in a Result.
 */
package app.poi

import com.google.android.gms.maps.model.LatLng
import com.raltadex.app.domain.model.POI

/** Places along a route: within [radiusMeters] of points sampled over the next [maxDetourMeters]. */
interface PoiRepository {
    suspend fun searchCorridor(
        routePoints: List<LatLng>,
        userLocation: LatLng,
        types: List<String>,
        keyword: String?,
        radiusMeters: Double,
        maxDetourMeters: Double
    ): Result<List<POI>>
}
