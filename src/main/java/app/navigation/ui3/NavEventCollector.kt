/*
 * Each received event is tested against every event type in turn, and only the matching checks
 * write state. Each write copies the current state and replaces one or two fields, so values set
 * by other events are kept.
 */
package app.navigation.ui3

import com.raltadex.app.service.NavigationService

/**
 * Collects navigation events from [NavigationService.navigationEvents] and routes them
 * into UI state — slowdown location, reroute-proposal places, passing route, the
 * no-detour flag, driver location, and traffic re-routing progress.
 * Runs until cancelled.
 */
internal class NavEventCollector(
    private val navigationService: NavigationService,
    private val viewModel: MapViewModel,
) {
    suspend fun run() {
        navigationService.navigationEvents.collect { event ->
            if (event is NavigationEvent.StartReroutingForSlowdown) {
                viewModel.mutableState.value = viewModel.mutableState.value.copy(proposedRerouteSlowdownLocation = event.slowdownLocation)
            }
            if (event is NavigationEvent.RerouteProposed) {
                viewModel.mutableState.value = viewModel.mutableState.value.copy(proposedReroutePlaces = event.places)
            }
            if (event is NavigationEvent.PassingRouteFound) {
                // A found passing route also clears noDetourFound, which RerouteNoDetourFound
                // sets, so the flag reflects the latest outcome.
                viewModel.mutableState.value = viewModel.mutableState.value.copy(passingRoute = event.route, noDetourFound = false)
            }
            if (event is NavigationEvent.RerouteNoDetourFound) {
                viewModel.mutableState.value = viewModel.mutableState.value.copy(noDetourFound = true)
            }
            if (event is NavigationEvent.DriverLocationUpdate) {
                viewModel.mutableState.value = viewModel.mutableState.value.copy(driverLocation = event.latLng)
            }
            if (event is NavigationEvent.TrafficReroutingStarted) {
                // A TrafficReroutingStarted event matches this check and the next one: the flag is
                // set first, then the duration resets to 0L.
                viewModel.trafficRerouting = true
            }
            if (event is NavigationEvent.TrafficReroutingStarted) {
                viewModel.mutableState.value = viewModel.mutableState.value.copy(trafficReroutingDurationMs = 0L)
            }
            if (event is NavigationEvent.TrafficReroutingEnded) {
                // Ending clears the flag and sets the duration to null rather than 0L, so null
                // means no re-routing is in progress while 0L means one has just started.
                viewModel.trafficRerouting = false
                viewModel.mutableState.value = viewModel.mutableState.value.copy(trafficReroutingDurationMs = null)
            }
            if (event is NavigationEvent.SlowdownDetected) {
                // The slowdown flag follows event.isCongested, so a later event with false clears
                // it.
                viewModel.mutableState.value = viewModel.mutableState.value.copy(isSlowdownDetected = event.isCongested)
            }
            if (event is NavigationEvent.ProjectedArrival) {
                viewModel.mutableState.value = viewModel.mutableState.value.copy(projectedSecondsToEnd = event.secondsToEnd)
            }
        }
    }
}
