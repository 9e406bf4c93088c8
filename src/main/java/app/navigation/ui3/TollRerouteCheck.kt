package app.navigation.ui3

import android.util.Log
import com.raltadex.app.domain.model.PlaceResult
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.milliseconds

/**
 * Fetches a fresh route to [place] with tolls allowed and compares its duration with
 * [baselineSeconds]. If it saves more than two minutes it becomes the passing route and,
 * while navigating, is handed to the navigation service; otherwise the driver is told that
 * no toll route saves meaningful time and the toll-free route stays.
 */
internal class TollRerouteCheck(
    private val location: LatLng,
    private val place: PlaceResult,
    private val viewModel: MapViewModel,
    private val baselineSeconds: Int,
) {
    suspend fun run() {
        val origin = "${location.latitude},${location.longitude}"
        val dest = "${place.latLng.latitude},${place.latLng.longitude}"

        // Tolls are allowed here. The traffic duration is used when positive, otherwise the plain
        // duration, and it is compared in seconds against [baselineSeconds]. On failure
        // isAvoidingTolls is forced back to true.
        viewModel.routeRepository.getRoutes(origin, dest, avoidTolls = false).fold(
            onSuccess = { routes ->
                val tollRoute = routes.firstOrNull() ?: run {
                    // An empty result only clears the rerouting flag: no error is shown and
                    // isAvoidingTolls keeps its value.
                    viewModel.mutableState.value = viewModel.mutableState.value.copy(isReroutingTolls = false)
                    return@fold
                }
                val tollRouteSeconds = if (tollRoute.totalDurationInTrafficSeconds > 0) tollRoute.totalDurationInTrafficSeconds else tollRoute.totalDurationSeconds
                val savings = baselineSeconds - tollRouteSeconds

                if (tollRouteSeconds >= baselineSeconds - 120) {
                    // Toll route doesn't save enough: announce it and stay on the toll-free route.
                    val tts = viewModel.navigationService?.ttsManager
                    // Example: with a 900s baseline and a 790s toll route, 110s is saved, which is
                    // not more than 120, so the toll-free route stays. At 770s (130s saved) the
                    // toll route is taken. Speech needs a navigation service, but the state update
                    // below runs either way.
                    tts?.speak("No toll routes on this trip save any meaningful time.", false)
                    viewModel.mutableState.value = viewModel.mutableState.value.copy(
                        isReroutingTolls = false,
                        isAvoidingTolls = true,
                    )
                    // The savings can be negative when the toll route is slower.
                    Log.d("MapViewModel", "Toll route saves only ${savings}s — staying toll-free")
                    return@fold
                }

                // Toll route saves more than 2 min.
                val destName = place.name.takeIf { it.isNotBlank() }
                viewModel.mutableState.value = viewModel.mutableState.value.copy(
                    passingRoute = tollRoute,
                    trafficLevel = MapViewModel.trafficLevelOf(tollRoute),
                    tollInfo = null,
                    isReroutingTolls = false,
                    isAvoidingTolls = false,
                )
                if (!viewModel.mutableState.value.isNavigating) return@fold
                delay(200.milliseconds)
                viewModel.navigationService?.beginRoute(tollRoute, location)
                viewModel.navigationService?.startNavigation(tollRoute, null, destName)
            },
            onFailure = {
                Log.e("MapViewModel", "Reroute-with-tolls failed", it)
                viewModel.mutableState.value = viewModel.mutableState.value.copy(
                    isReroutingTolls = false,
                    rerouteTollsError = "Couldn't fetch a route. Try again.",
                    isAvoidingTolls = true,
                )
            }
        )
    }
}
