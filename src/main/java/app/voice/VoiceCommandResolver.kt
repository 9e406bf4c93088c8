/*
 * Turns one spoken utterance into an action on the voice view model. If the view model holds
 * ranked POI candidates, the text is first checked for a reply that picks one. A match selects
 * that candidate, speaks a routing confirmation and returns. Otherwise the parsed plan is
 * dispatched by type to navigation, POI search, stopping, toll handling or a general query, using
 * the caller's callbacks.
 */
package app.voice

import app.voice.VoiceState.Idle
import app.nav.assistant.StopNavigationQuery
import app.nav.assistant.FindPoiQuery
import app.nav.assistant.NavigateToQuery
import app.nav.assistant.TollOptionsQuery
import app.nav.assistant.TollRouteSwitchQuery
import com.raltadex.app.domain.model.NavigationState
import com.raltadex.app.domain.model.POI
import com.raltadex.app.domain.model.PlaceResult
import com.raltadex.app.domain.model.Route
import com.google.android.gms.maps.model.LatLng

class VoiceCommandResolver(
    private val viewModel: VoiceViewModel,
    private val text: String,
    private val onPoiSelected: (POI) -> Unit,
    private val navigationState: NavigationState?,
    private val location: LatLng?,
    private val onResult: (PlaceResult) -> Unit,
    private val route: Route?,
    private val onStopNavigation: () -> Unit,
    private val onTollOptionsRequest: () -> Unit,
    private val onTollRouteSwitch: () -> Unit
) {
    suspend fun resolve() {
        val plan = viewModel.intentParser.parse(text.trim())

        // Disambiguation: user picked one of the ranked POI candidates.
        val ranked = viewModel.selectedPoi.value?.rankedPOIs
        if (!ranked.isNullOrEmpty()) {
            val lower = text.lowercase().trim()

            // Maps ordinal words to a zero-based index, with "closest" and "nearest" also choosing
            // 0. Branches are tried in order, so "first or second" yields 0 and "second one"
            // yields 1.
            val index: Int? = when {
                lower.contains("first") || lower.contains("number one") || lower == "1" ||
                        lower.contains("closest") || lower.contains("nearest") -> 0
                lower.contains("second") || lower.contains("number two") || lower == "2" -> 1
                lower.contains("third") || lower.contains("number three") || lower == "3" -> 2
                // Bare affirmatives count only as the whole utterance, but phrases such as "take
                // me there" match anywhere in it; both choose the first candidate.
                lower == "yes" || lower == "yeah" || lower == "sure" || lower == "okay" ||
                        lower.contains("route me") || lower.contains("take me there") ||
                        lower.contains("go there") -> 0
                else -> null
            }

            if (index != null) {
                // An index past the end of the list falls back to the first candidate; for
                // example, "third" with two candidates picks index 0.
                val poi = ranked.getOrNull(index) ?: ranked.first()
                // Clearing the candidates before the callback means a later utterance is not read
                // as another pick.
                viewModel.selectedPoi.value = null
                onPoiSelected(poi)

                val navCmd = "Route me to ${poi.name}"
                val context = "User selected a POI stop: ${poi.name}. Briefly confirm routing."
                val response = viewModel.navigationAssistant.generateResponse(navCmd, navigationState, location, context = context)
                viewModel.ttsManager.enqueue(response, flush = false)
                viewModel.uiState.value = Idle
                return
            }
        }

        when (val q = plan) {
            is NavigateToQuery -> {
                viewModel.navigateToPlace(q.destination, navigationState, location, onResult)
            }
            is FindPoiQuery -> {
                viewModel.searchPoi(navigationState, route, location, q.query)
            }
            is StopNavigationQuery -> {
                viewModel.stopNavigation(onStopNavigation)
            }
            is TollOptionsQuery -> {
                // With no navigation state, the request goes to the general query path as a fixed
                // phrase instead of to the toll callback.
                if (navigationState == null) {
                    viewModel.processQuery(null, currentLocation = location, query = "toll option")
                } else {
                    // The routing state is set before the callback and reset to Idle after it, so
                    // it only covers the callback's synchronous work.
                    viewModel.uiState.value = RoutingState("toll option")
                    viewModel.ttsManager.enqueue("Checking toll options from your current location.", flush = false)
                    onTollOptionsRequest()
                    viewModel.uiState.value = Idle
                }
            }
            is TollRouteSwitchQuery -> {
                if (navigationState == null) {
                    viewModel.processQuery(null, currentLocation = location, query = "switch to toll route")
                } else {
                    viewModel.uiState.value = RoutingState("toll route")
                    viewModel.ttsManager.enqueue("Switching to the toll route now.", flush = false)
                    onTollRouteSwitch()
                    viewModel.uiState.value = Idle
                }
            }
            else -> {
                // Any other plan goes to the general query with the original untrimmed text and
                // the POI callback.
                viewModel.processQuery(navigationState, route, location, text, onPOISelected = onPoiSelected)
            }
        }
    }
}
