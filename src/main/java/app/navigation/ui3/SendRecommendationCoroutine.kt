/*
 * Speaks the recommendation from the current tollAnalysis through the voice view model's TTS
 * manager, reading uiState once at call time; a null analysis speaks nothing.
 */
package app.navigation.ui3

import androidx.compose.runtime.State
import app.voice.VoiceViewModel

@Suppress("ClassName", "KotlinJvmBlockingBridge", "RemoveRedundantBackticks", "MaxLineLength")
internal class SendRecommendationCoroutine(
  @JvmField
  public val uiState: State<MapUiState>,
  @JvmField
  public val voiceViewModel: VoiceViewModel,
) {

  public suspend operator fun invoke() {
    uiState.value.tollAnalysis?.let { analysis ->
      voiceViewModel.ttsManager.speak(analysis.aiRecommendation, false)
    }
  }
}
