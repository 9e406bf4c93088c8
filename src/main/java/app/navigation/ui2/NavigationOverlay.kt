/*
 * Builds the voice panel from a VoiceViewModel's flows, each collected into Compose state. Two
 * effects react to that state: one runs a finished spoken command and one decides when to close.
 * The navigation facts and callbacks passed in go unchanged to the command runner, the
 * typed-command banner and the emergency button. A local typing flag switches between the mic and
 * the text field.
 */
package app.navigation.ui2

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Sos
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp
import app.di.hiltViewModel
import app.speech.Final
import app.ui.compose.SearchListItemRenderer
import app.voice.AnimatedBannerContent
import app.voice.AutoDismissVoiceJob
import app.voice.EmergencyLocationAlert
import app.voice.InputBarContent
import app.voice.KeyboardToggleButton
import app.voice.RouteVoiceJob
import app.voice.VoiceInputButton
import app.voice.VoiceState
import app.voice.VoiceViewModel
import com.google.android.gms.maps.model.LatLng
import com.raltadex.app.domain.model.NavigationState
import com.raltadex.app.domain.model.POI
import com.raltadex.app.domain.model.PlaceResult
import com.raltadex.app.domain.model.Route
import kotlinx.coroutines.launch

/**
 * The voice assistant on the map: the status card, the found places to pick from, the command
 * field, and a bar with the mic, the emergency location and the keyboard. A spoken command is run
 * with the navigation facts and the callbacks given here; [onClose] dismisses the panel.
 */
@Composable
fun NavigationOverlay(
    navigationState: NavigationState?,
    location: LatLng?,
    route: Route?,
    onNavigateTo: (PlaceResult) -> Unit,
    onStopNavigation: () -> Unit,
    onPOISelected: (POI) -> Unit,
    onCheckTollOption: () -> Unit,
    onSwitchToTollRoute: () -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: VoiceViewModel? = null,
) {
    // A view model that is passed in wins. Otherwise one comes from the current
    // ViewModelStoreOwner through the app's factory.
    val voiceViewModel = viewModel ?: hiltViewModel<VoiceViewModel>()
    val voiceState = voiceViewModel.uiStateFlow.collectAsState()
    val listening = voiceViewModel.listening.collectAsState()
    val speaking = voiceViewModel.ttsManager.speakingFlow.collectAsState()
    val heard = voiceViewModel.voiceInputManager.events.collectAsState()
    val text = voiceViewModel.inputTextFlow.collectAsState()
    val found = voiceViewModel.selectedPoi.collectAsState()
    // Recomputed only when the voice state changes; it is true only in the Listening state.
    val micOn = remember { derivedStateOf { voiceState.value is VoiceState.Listening } }
    // Plain remember, so typing mode resets after a configuration change.
    var typing by remember { mutableStateOf(false) }
    val keyboardController = LocalSoftwareKeyboardController.current
    // Tied to this composition, so a launched emergency job is cancelled when the panel leaves the
    // screen.
    val scope = rememberCoroutineScope()

    // Each final result of the recognizer is run once (a typed command runs from the field).
    LaunchedEffect(heard.value) {
        // The effect restarts on each new event value. Any value other than Final does nothing,
        // and a Final equal to the previous one doesn't restart the effect.
        if (heard.value is Final) {
            // The navigation facts are the ones captured when the effect started, because they
            // aren't keys of the effect.
            RouteVoiceJob(voiceViewModel, navigationState, location, route, onNavigateTo, onStopNavigation, onPOISelected, onCheckTollOption, onSwitchToTollRoute, voiceState)
        }
    }
    LaunchedEffect(voiceState.value, listening.value) {
        // Restarts whenever the voice state or the listening flag changes, cancelling the previous
        // run. The State objects themselves are passed so the job reads current values.
        AutoDismissVoiceJob(voiceViewModel, navigationState, location, onClose, micOn, listening, voiceState)
    }

    Column(modifier.fillMaxWidth().padding(bottom = 8.dp)) {
        // Shown in every state except Idle.
        VoiceStatusCard(voiceState.value, voiceState.value != VoiceState.Idle)
        // The found places while a pick is pending; a tap picks as a spoken "first", "second" does.
        found.value?.let { result ->
            val onPick: (Any) -> Unit = { voiceViewModel.selectedPoi.value = null; onPOISelected(it as POI) }
            // Capped at 240 dp; longer lists scroll inside it.
            LazyColumn(Modifier.fillMaxWidth().heightIn(max = 240.dp)) {
                // onPick clears selectedPoi before forwarding, which removes this list on the next
                // recomposition. Its cast to POI throws if anything else is passed.
                items(result.rankedPOIs.size) { SearchListItemRenderer(result.rankedPOIs, result, onPick, 0)(this, it) }
            }
        }
        AnimatedVisibility(typing) {
            AnimatedBannerContent(
                text, keyboardController, navigationState, route, voiceViewModel, location,
                onNavigateTo, onStopNavigation, onPOISelected, onCheckTollOption, onSwitchToTollRoute,
            )(this)
        }
        Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Using the mic leaves typing mode first.
            IconButton(onClick = { typing = false; voiceViewModel.toggleListening() }) {
                VoiceInputButton(micOn.value, speaking.value)
            }
            // Only opens typing; the keyboard button is what closes it.
            Box(Modifier.weight(1f).clickable { typing = true }) {
                InputBarContent()
            }
            IconButton(onClick = { scope.launch(block = EmergencyLocationAlert(navigationState, location, -1f, voiceViewModel)) }) {
                Icon(Icons.Filled.Sos, contentDescription = "Speak my location for an emergency call")
            }
            IconButton(onClick = { typing = !typing }) {
                KeyboardToggleButton()
            }
        }
    }
}
