package app.voice

import androidx.compose.runtime.State
import com.raltadex.app.domain.model.NavigationState
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.delay

/**
 * When the mic is off, the flag is set and the voice state is [VoiceState.Done]:
 * stops listening, waits 600 ms, then calls [VoiceViewModel.stopNavigation] and [onComplete].
 */
@Suppress("UNUSED_PARAMETER")
internal suspend fun AutoDismissVoiceJob(
    owner: VoiceViewModel,
    navigationState: NavigationState?,
    location: LatLng?,
    onComplete: () -> Unit,
    micEnabled: State<Boolean>,
    listeningFlag: State<Boolean>,
    voiceState: State<VoiceState>
) {
    // All three conditions must hold, otherwise this returns at once without any delay.
    if (!micEnabled.value && listeningFlag.value && voiceState.value is VoiceState.Done) {
        // Signal that listening should stop
        owner.listening.value = false

        // delay is cancellable, so cancelling here skips stopNavigation and onComplete.
        delay(600)

        owner.stopNavigation()

        // Dismiss the voice panel
        onComplete()
    }
}
