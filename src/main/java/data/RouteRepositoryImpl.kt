package data

import app.remote.api.DirectionsApi
import app.remote.api.PlacesApi
import com.google.android.gms.maps.model.LatLng
import com.raltadex.app.data.model.AutocompleteRequest
import com.raltadex.app.data.model.NearbyCircle
import com.raltadex.app.data.model.NearbyLatLng
import com.raltadex.app.data.model.NearbyLocationRestriction
import com.raltadex.app.data.model.RouteDto
import com.raltadex.app.domain.model.PlacePrediction
import com.raltadex.app.domain.model.PlaceResult
import com.raltadex.app.domain.model.Route
import com.raltadex.app.domain.model.RouteStep
import repository.RouteRepository
import java.io.IOException

/** Routes from the Directions API and places from the Places API, mapped to the domain models. */
class RouteRepositoryImpl(
    private val directionsApi: DirectionsApi,
    private val placesApi: PlacesApi,
    private val apiKey: String,
) : RouteRepository {

    override suspend fun getRoutes(origin: String, destination: String, avoidTolls: Boolean, waypoint: String?): Result<List<Route>> = runCatching {
        // With avoidTolls false, avoid is null.
        val avoid = if (avoidTolls) "tolls" else null
        // A waypoint selects getDirections with waypoints; without one,
        // getDirectionsWithAlternatives is called.
        val response = if (waypoint != null) {
            directionsApi.getDirections(origin = origin, destination = destination, waypoints = waypoint, apiKey = apiKey, avoid = avoid)
        } else {
            directionsApi.getDirectionsWithAlternatives(origin = origin, destination = destination, apiKey = apiKey, avoid = avoid)
        }
        // Any status other than "OK" becomes an IOException. For example, "ZERO_RESULTS" with no
        // errorMessage gives "Directions ZERO_RESULTS: no route".
        if (response.status != "OK") throw IOException("Directions ${response.status}: ${response.errorMessage ?: "no route"}")
        response.routes.map { it.toDomain() }
    }

    override suspend fun getPredictions(query: String, near: LatLng?): Result<List<PlacePrediction>> = runCatching {
        // When near is given, results are restricted to a 50,000 m circle around it; a null near
        // sends no restriction.
        val bias = near?.let { NearbyLocationRestriction(NearbyCircle(NearbyLatLng(it.latitude, it.longitude), 50_000.0)) }
        placesApi.autocomplete(apiKey, AutocompleteRequest(query, bias)).suggestions.mapNotNull { suggestion ->
            val prediction = suggestion.placePrediction ?: return@mapNotNull null
            PlacePrediction(
                placeId = prediction.placeId,
                primaryText = prediction.structuredFormat?.mainText?.text ?: prediction.text.text,
                secondaryText = prediction.structuredFormat?.secondaryText?.text ?: "",
                fullText = prediction.text.text,
                distanceMeters = prediction.distanceMeters,
            )
        }
    }

    override suspend fun getPlaceDetails(placeId: String): Result<PlaceResult> = runCatching {
        val place = placesApi.getPlace(placeId, apiKey, "id,displayName,formattedAddress,location,types")
        // A place with no location fails the Result instead of giving a PlaceResult.
        val location = place.location ?: throw IOException("Place $placeId has no location")
        PlaceResult(place.id, place.name, place.formattedAddress, LatLng(location.latitude, location.longitude), place.types)
    }

    private fun RouteDto.toDomain(): Route {
        // Steps from every leg are joined in leg order, so a route with a waypoint becomes one
        // continuous list.
        val steps = legs.flatMap { it.steps }.map { step ->
            RouteStep(
                instruction = plainText(step.htmlInstructions),
                distanceMeters = step.distance?.value ?: 0,
                durationSeconds = step.duration?.value ?: 0,
                startLatLng = LatLng(step.startLocation.lat, step.startLocation.lng),
                endLatLng = LatLng(step.endLocation.lat, step.endLocation.lng),
                polylinePoints = decodePolyline(step.polyline.points),
                maneuver = step.maneuver,
            )
        }
        // Missing leg distances and durations count as 0. The overview polyline is used when
        // present; otherwise the route is drawn from the joined step points.
        return Route(
            summary = summary,
            steps = steps,
            polylinePoints = overviewPolyline?.let { decodePolyline(it.points) } ?: steps.flatMap { it.polylinePoints },
            totalDistanceMeters = legs.sumOf { it.distance?.value ?: 0 },
            totalDurationSeconds = legs.sumOf { it.duration?.value ?: 0 },
            totalDurationInTrafficSeconds = legs.sumOf { it.durationInTraffic?.value ?: 0 },
            // The Directions API marks each step on a toll road with a "Toll road" note.
            hasTolls = legs.any { leg -> leg.steps.any { it.htmlInstructions.contains("Toll road", ignoreCase = true) } },
            originAddress = legs.firstOrNull()?.startAddress ?: "",
            destinationAddress = legs.lastOrNull()?.endAddress ?: "",
        )
    }

    /**
     * Both helpers are pure string functions, callable without an instance.
     */
    companion object {
        /** "Turn <b>right</b> onto Main St<div>Toll road</div>" gives "Turn right onto Main St. Toll road". */
        fun plainText(html: String): String = html
            .replace(Regex("<div[^>]*>"), ". ")
            .replace(Regex("<[^>]+>"), "")
            .replace("&nbsp;", " ").replace("&amp;", "&")
            .replace(Regex("\\s+"), " ").trim()

        /** Decodes an encoded polyline (five-bit chunks of zigzag deltas, 1e-5 degrees). */
        fun decodePolyline(encoded: String): List<LatLng> {
            // lat and lng carry running totals across points, because each encoded pair is a delta
            // from the previous point.
            val points = ArrayList<LatLng>()
            var index = 0
            var lat = 0
            var lng = 0
            while (index < encoded.length) {
                // Axis 0 decodes latitude and axis 1 longitude, always in that order for each
                // point.
                for (axis in 0..1) {
                    var shift = 0
                    var result = 0
                    var b: Int
                    do {
                        // Subtracting 63 gives 5 data bits plus a continuation bit (0x20). A
                        // string that ends in the middle of a value throws
                        // StringIndexOutOfBoundsException.
                        b = encoded[index++].code - 63
                        result = result or ((b and 0x1f) shl shift)
                        shift += 5
                    } while (b >= 0x20)
                    // The lowest bit holds the sign. For example, result 3 gives (1).inv() = -2,
                    // and result 4 gives 2.
                    val delta = if (result and 1 != 0) (result shr 1).inv() else result shr 1
                    if (axis == 0) lat += delta else lng += delta
                }
                // Totals are in units of 1e-5 degrees; for example, 3850000 becomes 38.5.
                points.add(LatLng(lat / 1e5, lng / 1e5))
            }
            return points
        }
    }
}
