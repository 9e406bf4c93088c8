/*
 * No-argument action that dispatches on actionId to a view-model call or to a direct copy of the
 * mutable UI state. Id 0 and the else branch turn a pending toll analysis into the selected route.
 * The other ids clear alternatives, start or stop navigation, route from the current location,
 * reset tappedLocation, inNavTollAnalysis or errorMessage, or mute announcements.
 */
package app.navigation.ui3

import android.util.Log
import com.raltadex.app.service.NavigationService

internal class StateUpdateAction(
    private val viewModel: MapViewModel,
    private val actionId: Int,
) : Function0<Unit> {

    override fun invoke() {
        when (actionId) {
        0 -> { val uiState = viewModel.mutableState
               val state = uiState.value
               // Acts only when a toll analysis exists. It selects the toll-free route, recomputes
               // that route's traffic level, and clears the analysis.
               state.tollAnalysis?.let { uiState.value = state.copy(
                   selectedRoute = it.freeRoute,
                   tollAnalysis  = null,
                   trafficLevel  = MapViewModel.trafficLevelOf(it.freeRoute),
                   isAvoidingTolls = true
               ) }
            }
        1 -> viewModel.clearAlternatives()
        2 -> viewModel.startNavigation()
        3 -> viewModel.clearAlternatives()
        4 -> { val uiState = viewModel.mutableState
               uiState.value = uiState.value.copy(tappedLocation = null) }
        5 -> viewModel.applyTollRoute()
        6 -> { val uiState = viewModel.mutableState
               uiState.value = uiState.value.copy(inNavTollAnalysis = null) }
        7 -> viewModel.stopNavigation()
        8 -> viewModel.stopNavigation()
        9 -> viewModel.routeFromCurrentLocation()
        // With no navigation service, nothing happens; otherwise announcements are muted until 8
        // seconds from now, so a clock of 1000 ms gives 9000.
        10 -> viewModel.navigationService?.let { service: NavigationService ->
            service.announcementsSuppressedUntil = System.currentTimeMillis() + 8000L
            Log.d("NavigationService", "Announcements suppressed for 8000ms")
        }
        11 -> { val uiState = viewModel.mutableState
                uiState.value = uiState.value.copy(errorMessage = null) }
        else -> { val uiState = viewModel.mutableState
                   val state = uiState.value
                   // This mirrors id 0, but takes the toll route and turns isAvoidingTolls off.
                   state.tollAnalysis?.let { uiState.value = state.copy(
                       selectedRoute = it.tollRoute,
                       tollAnalysis  = null,
                       trafficLevel  = MapViewModel.trafficLevelOf(it.tollRoute),
                       isAvoidingTolls = false
                   ) }
                }
        }
    }
}
