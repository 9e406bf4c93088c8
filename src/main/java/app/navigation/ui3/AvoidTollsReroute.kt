/*
 * Builds "lat,lng" origin and destination strings from the stored location and place, asks the
 * route repository once for toll-avoiding routes, and writes the outcome into the view model's
 * state. Every outcome clears isReroutingTolls. An empty list or a failure also sets
 * rerouteTollsError and leaves the current passing route as it was. A found route replaces the
 * passing route and clears tollInfo.
 */
package app.navigation.ui3

import android.util.Log
import com.raltadex.app.domain.model.PlaceResult
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.milliseconds

/**
 * Refetches the route to [place] with toll roads avoided and makes it the passing route.
 * While navigating, the new route is then handed to the navigation service.
 */
internal class AvoidTollsReroute(
    private val location: LatLng,
    private val place: PlaceResult,
    private val viewModel: MapViewModel,
) {
    suspend fun run() {
        // Coordinates are joined as plain decimal text, so a location of 40.5, -74.25 becomes
        // "40.5,-74.25"; the destination uses the same format.
        val origin = "${location.latitude},${location.longitude}"
        val dest = "${place.latLng.latitude},${place.latLng.longitude}"
        viewModel.routeRepository.getRoutes(origin, dest, avoidTolls = true).fold(
            onSuccess = { routes ->
                val route = routes.firstOrNull() ?: run {
                    // When the result holds no route, this reports an error instead of leaving the
                    // in-progress flag set.
                    viewModel.mutableState.value = viewModel.mutableState.value.copy(
                        isReroutingTolls = false, rerouteTollsError = "No toll-free route found from here."
                    )
                    // Leaves only the success lambda, so the state write below is skipped.
                    return@fold
                }
                val destName = place.name.takeIf { it.isNotBlank() }
                viewModel.mutableState.value = viewModel.mutableState.value.copy(
                    passingRoute = route,
                    trafficLevel = MapViewModel.trafficLevelOf(route),
                    tollInfo = null,
                    isReroutingTolls = false,
                    isAvoidingTolls = true
                )
                if (!viewModel.mutableState.value.isNavigating) return@fold
                // Short pause before handing the route to the service.
                delay(200.milliseconds)
                viewModel.navigationService?.beginRoute(route, location)
                viewModel.navigationService?.startNavigation(route, null, destName)
            },
            onFailure = {
                Log.e("MapViewModel", "Avoid-tolls reroute failed", it)
                viewModel.mutableState.value = viewModel.mutableState.value.copy(
                    isReroutingTolls = false, rerouteTollsError = "Couldn't find a toll-free route. Try again."
                )
            }
        )
    }
}
