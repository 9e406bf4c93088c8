/*
 * Declares the remote lookups that routing needs, each returning its outcome wrapped in a Result.
 */
package repository

import com.google.android.gms.maps.model.LatLng
import com.raltadex.app.domain.model.PlacePrediction
import com.raltadex.app.domain.model.PlaceResult
import com.raltadex.app.domain.model.Route

/** Routes between two places and the place search behind the destination field. */
interface RouteRepository {
    /**
     * Driving routes, alternatives included; [origin] and [destination] are "lat,lng" or text. With
     * a [waypoint] ("via:lat,lng") there is one route, through it.
     */
    suspend fun getRoutes(origin: String, destination: String, avoidTolls: Boolean, waypoint: String? = null): Result<List<Route>>

    /** Places matching typed text, nearest to [near] first when it is known. */
    suspend fun getPredictions(query: String, near: LatLng?): Result<List<PlacePrediction>>

    /**
     * Resolves a place id to a PlaceResult, which carries the coordinates that routing and saved
     * places use.
     */
    suspend fun getPlaceDetails(placeId: String): Result<PlaceResult>
}
