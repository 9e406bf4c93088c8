package app.navigation.ui3

import app.voice.VoiceViewModel
import com.raltadex.app.domain.model.POI

internal class PoiSelectHandler(
    private val viewModel: MapViewModel,
    private val screenState: VoiceViewModel,
    private val actionId: Int,
) : Function1<POI, Unit> {

    /**
     * Both ids act the same: add the POI as a waypoint, then clear the selection.
     */
    override fun invoke(p1: POI): Unit = when (actionId) {
        0    -> { viewModel.addWaypoint(p1)
            screenState.selectedPoi.value = null }
        else -> { viewModel.addWaypoint(p1)
            screenState.selectedPoi.value = null }
    }
}
