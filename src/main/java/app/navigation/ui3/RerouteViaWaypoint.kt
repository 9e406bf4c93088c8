/*
 * Asks the route repository for routes with the POI as a waypoint, then writes the first result or
 * an error into the map's state. Every outcome clears isLoadingRoute.
 */
package app.navigation.ui3

import android.util.Log
import com.google.android.gms.maps.model.LatLng
import com.raltadex.app.domain.model.POI
import com.raltadex.app.domain.model.PlaceResult

/**
 * Routes from [origin] to [destination] by way of [poi] and makes that the selected route; while
 * navigating, the service takes the new route.
 */
internal class RerouteViaWaypoint(
    private val origin: LatLng,
    private val poi: POI,
    private val destination: PlaceResult,
    private val viewModel: MapViewModel,
) {
    /**
     * An empty result keeps the old route and traffic level and sets the "No route through" error.
     * A failure is logged and sets its own error.
     */
    suspend fun run() {
        // Coordinates are sent as "lat,lng" text, for example 40.5,-74.25, and the waypoint gets a
        // via: prefix. The current avoid-tolls choice is kept.
        viewModel.routeRepository.getRoutes(
            "${origin.latitude},${origin.longitude}",
            "${destination.latLng.latitude},${destination.latLng.longitude}",
            avoidTolls = viewModel.mutableState.value.isAvoidingTolls,
            waypoint = "via:${poi.latLng.latitude},${poi.latLng.longitude}",
        ).fold(
            onSuccess = { routes ->
                val route = routes.firstOrNull()
                viewModel.mutableState.value = viewModel.mutableState.value.copy(
                    selectedRoute = route ?: viewModel.mutableState.value.selectedRoute,
                    trafficLevel = route?.let { MapViewModel.trafficLevelOf(it) } ?: viewModel.mutableState.value.trafficLevel,
                    isLoadingRoute = false,
                    errorMessage = if (route == null) "No route through ${poi.name}." else null,
                )
                if (route != null && viewModel.mutableState.value.isNavigating) {
                    // Runs only while navigating and only when a route came back. beginRoute comes
                    // before startNavigation, and a missing service skips both.
                    viewModel.navigationService?.beginRoute(route, origin)
                    // A blank destination name is passed as null.
                    viewModel.navigationService?.startNavigation(route, null, destination.name.takeIf { it.isNotBlank() })
                }
            },
            onFailure = {
                Log.e("MapViewModel", "Waypoint reroute failed", it)
                viewModel.mutableState.value = viewModel.mutableState.value.copy(
                    isLoadingRoute = false, errorMessage = "Couldn't add ${poi.name} to the route."
                )
            }
        )
    }
}
