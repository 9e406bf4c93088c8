/*
 * After a three-second delay, resets the UI state to Idle if it still shows an error.
 */
package app.voice

import app.voice.VoiceState.Idle
import kotlinx.coroutines.delay

class ClearStatusAfterDelay(private val viewModel: VoiceViewModel) {
    suspend fun run() {
        delay(3000)
        if (viewModel.uiState.value is ErrorState) {
            viewModel.uiState.value = Idle
        }
    }
}
