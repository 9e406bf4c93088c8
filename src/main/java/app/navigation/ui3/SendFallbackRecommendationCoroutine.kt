/*
 * Speaks the recommendation from the in-navigation toll analysis through the voice view model's
 * TTS manager; when uiState holds no inNavTollAnalysis, nothing is spoken.
 */
package app.navigation.ui3

import androidx.compose.runtime.State
import app.voice.VoiceViewModel

@Suppress("ClassName", "KotlinJvmBlockingBridge", "RemoveRedundantBackticks", "MaxLineLength")
internal class SendFallbackRecommendationCoroutine(
  @JvmField
  public val uiState: State<MapUiState>,
  @JvmField
  public val voiceViewModel: VoiceViewModel,
) {

  public suspend operator fun invoke() {
    uiState.value.inNavTollAnalysis?.let { analysis ->
      voiceViewModel.ttsManager.speak(analysis.aiRecommendation, false)
    }
  }
}
