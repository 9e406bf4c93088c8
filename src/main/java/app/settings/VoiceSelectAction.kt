/*
 * Writes the chosen voice id to the manager, then launches VoiceChangeLambda on the manager's
 * scope, so the id is already set when the coroutine starts.
 */
package app.settings

import app.speech.VoiceOption
import app.speech.VoiceChangeLambda
import kotlinx.coroutines.launch

class VoiceSelectAction(
    val viewModel: SettingsViewModel,
    val voice: VoiceOption,
    // Both kinds select the voice the same way
    val kind: Int
) : () -> Unit {

    override fun invoke() {
        val voiceId = voice.voiceId
        val manager = viewModel.manager
        manager.voiceId = voiceId
        manager.scope.launch(block = VoiceChangeLambda(manager, voiceId))
    }
}
