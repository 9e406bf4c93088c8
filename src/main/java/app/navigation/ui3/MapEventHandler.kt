/*
 * Single-argument event callback whose meaning depends on actionId, with the argument cast to the
 * type that branch expects. Id 0 treats the argument as a tapped LatLng and starts place selection
 * only when not navigating. Id 1 selects a PlaceResult, and any other id toggles toll avoidance.
 * The toll branch reads the origin (navigation location first, then user location) and the
 * destination from the view model's mutable state. It then marks a toll reroute in progress,
 * clears the error, and launches the check or reroute in viewModelScope.
 */
package app.navigation.ui3

import androidx.lifecycle.viewModelScope
import com.raltadex.app.domain.model.PlaceResult
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.launch

internal class MapEventHandler(
    private val viewModel: MapViewModel,
    private val actionId: Int,
) : Function1<Any, Unit> {

    override fun invoke(p1: Any) {
        when (actionId) {
        0    -> { val point = p1 as LatLng
            if (!viewModel.mutableState.value.isNavigating) {
                viewModel.viewModelScope.launch { viewModel.tapPlaceSelection(point) }
            } }
        1 -> { val place = p1 as PlaceResult
            viewModel.selectPlace(place, true) }
        // Tolls currently avoided: check the toll route against the current route's duration; otherwise reroute avoiding tolls
        else -> if (viewModel.mutableState.value.isAvoidingTolls) {
            val uiState = viewModel.mutableState
            val state = uiState.value
            val origin = state.navState?.userLocation ?: state.userLocation
            // With no origin or no destination, nothing happens: state stays as it is and no
            // coroutine starts.
            if (origin != null) {
                val dest = state.destination
                if (dest != null) {
                    val current = state.selectedRoute
                    // The baseline uses the traffic-aware duration when it is positive and the
                    // plain duration otherwise; for example, 0 in traffic and 900 plain gives 900.
                    // With no selected route, the baseline is Int.MAX_VALUE.
                    val baselineSeconds: Int = if (current != null) {
                        (current.run { if (totalDurationInTrafficSeconds > 0) totalDurationInTrafficSeconds else null }
                            ?: current.totalDurationSeconds)
                    } else {
                        Int.MAX_VALUE
                    }
                    uiState.value = state.copy(
                        isReroutingTolls = true,
                        errorMessage   = null
                    )
                    viewModel.viewModelScope.launch { TollRerouteCheck(origin, dest, viewModel, baselineSeconds).run() }
                }
            } } else {
            val uiState = viewModel.mutableState
            val state = uiState.value
            val origin = state.navState?.userLocation ?: state.userLocation
            if (origin != null) {
                val dest = state.destination
                if (dest != null) {
                    // isAvoidingTolls flips right away, ahead of the reroute result.
                    uiState.value = state.copy(
                        isReroutingTolls = true,
                        errorMessage   = null,
                        isAvoidingTolls = true
                    )
                    viewModel.viewModelScope.launch { AvoidTollsReroute(origin, dest, viewModel).run() }
                }
            } }
        }
    }
}
