/*
 * Adds the chosen POI as a waypoint, then clears the voice view model's selected POI; both
 * actionId branches do exactly the same thing.
 */
package app.navigation.ui3

import app.voice.VoiceViewModel
import com.raltadex.app.domain.model.POI

internal class PoiSelectHandler(
    private val viewModel: MapViewModel,
    private val voiceViewModel: VoiceViewModel,
    private val actionId: Int,
) : Function1<POI, Unit> {

    override fun invoke(poi: POI): Unit = when (actionId) {
        0    -> { viewModel.addWaypoint(poi)
            voiceViewModel.selectedPoi.value = null }
        else -> { viewModel.addWaypoint(poi)
            voiceViewModel.selectedPoi.value = null }
    }
}
