/*
 * Wraps a card in an enter and exit animation driven by [visible]. Inside it, an AnimatedContent
 * keyed on the voice state swaps the content with ContentTransformFactory's transition while the
 * card itself stays in place.
 */
package app.navigation.ui2

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.voice.ContentTransformFactory
import app.voice.HalfOffsetIn
import app.voice.HalfOffsetOut
import app.voice.VoiceState
import app.voice.VoiceStateContent

/** The voice status card: slides in while [visible] and cross-fades between the states. */
@Composable
fun VoiceStatusCard(state: VoiceState, visible: Boolean, modifier: Modifier = Modifier) {
    AnimatedVisibility(
        visible,
        modifier,
        enter = slideInVertically(initialOffsetY = HalfOffsetIn) + fadeIn(),
        exit = slideOutVertically(targetOffsetY = HalfOffsetOut) + fadeOut(),
    ) {
        Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
            Column(Modifier.fillMaxWidth().padding(16.dp, 12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                // A transition runs only when the new state is unequal to the old one. The label
                // names the transition in animation tooling.
                AnimatedContent(state, transitionSpec = { ContentTransformFactory() }, label = "voice_content") {
                    // Uses the lambda's it, not state, because during a transition the old and new
                    // contents compose side by side, each with its own state.
                    VoiceStateContent(it, this)
                }
            }
        }
    }
}
