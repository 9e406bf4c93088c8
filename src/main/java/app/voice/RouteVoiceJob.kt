/*
 * Passes a spoken command into the view model's command processing, but only while the given voice
 * state reads Processing. Any other state returns without doing anything.
 */
package app.voice

import androidx.compose.runtime.State
import com.raltadex.app.domain.model.NavigationState
import com.raltadex.app.domain.model.POI
import com.raltadex.app.domain.model.PlaceResult
import com.raltadex.app.domain.model.Route
import com.google.android.gms.maps.model.LatLng

// Hands the transcribed text of a Processing state to the assistant.
internal suspend fun RouteVoiceJob(
    owner: VoiceViewModel,
    navigationState: NavigationState?,
    location: LatLng?,
    route: Route?,
    onNavigateTo: (PlaceResult) -> Unit,
    onStopNavigation: () -> Unit,
    onPOISelected: (POI) -> Unit,
    onCheckTollOption: () -> Unit,
    onSwitchToTollRoute: () -> Unit,
    voiceState: State<VoiceState>
) {
    if (voiceState.value is VoiceState.Processing) {
        // The state is read a second time for the cast, so the Processing check just above is what
        // the cast depends on.
        val state = voiceState.value as VoiceState.Processing
        // Navigation state, location, route and all five callbacks pass through unchanged, so
        // processCommand chooses which callback, if any, fires.
        owner.processCommand(
            state.transcribedText,
            navigationState,
            location,
            route,
            onNavigateTo,
            onStopNavigation,
            onPOISelected,
            onCheckTollOption,
            onSwitchToTollRoute
        )
    }
}
