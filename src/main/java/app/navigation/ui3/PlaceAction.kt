/*
 * Id 0 selects the tapped location, which must be non-null or !! throws. Other ids apply the
 * in-navigation toll route when an analysis exists, and otherwise route from the current location.
 */
package app.navigation.ui3

import androidx.compose.runtime.MutableState

internal class PlaceAction(
    private val viewModel: MapViewModel,
    private val uiState: MutableState<MapUiState>,
    private val actionId: Int,
) : Function0<Unit> {

    override fun invoke(): Unit = when (actionId) {
        0  -> { viewModel.selectPlace(
                uiState.value.tappedLocation!!,
                false) }
        else -> if (uiState.value.inNavTollAnalysis != null) viewModel.applyTollRoute() else viewModel.routeFromCurrentLocation()
    }
}
