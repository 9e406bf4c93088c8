/*
 * Renders the body of the voice panel for one voice state as a centered message, sometimes with a
 * progress bar under it. Listening shows live partial text. Recognizing, Processing and Routing
 * add an indeterminate progress bar. Error shows its message in the theme's secondary color and
 * AlternativeRoutes in the error color, while Done shows nothing.
 */
package app.voice

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

@Composable
internal fun VoiceStateContent(
    state: VoiceState,
    @Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope
) {
    // Children are centered horizontally and stacked from the top, so each progress bar sits under
    // its text.
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // Done and any state not listed fall into empty branches, leaving an empty column.
        when (state) {
            is VoiceState.Listening -> {
                // Blank partial text, including whitespace only, shows an italic placeholder. Once
                // recognition yields words, they replace it in normal style.
                Text(text = state.partialText.ifBlank { "Listening…" }, fontStyle = if (state.partialText.isBlank()) FontStyle.Italic else FontStyle.Normal, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
            }
            is VoiceState.Recognizing -> {
                // Unlike Listening, this label is fixed and does not show any partial text.
                Text(text = "Processing…", fontStyle = FontStyle.Italic, style = MaterialTheme.typography.bodyMedium)
                // The 8 dp top padding separates the bar from the text above it. The Processing
                // and Routing bars use the same spacing.
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth().padding(top = 8.dp))
            }
            is VoiceState.Processing -> {
                // The transcribed text is wrapped in literal double quotes, so go home is shown as
                // "go home".
                Text(text = "\"${state.transcribedText}\"", textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth().padding(top = 8.dp))
            }
            is VoiceState.Routing -> {
                // Routing shows its destination as "Finding <destination>…" above a progress bar.
                Text(text = "Finding ${state.destination}…", textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
                // Without a progress value the bar runs indeterminate until the state changes.
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth().padding(top = 8.dp))
            }
            is VoiceState.Error -> { Text(text = state.message, color = MaterialTheme.colorScheme.secondary, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium) }
            is VoiceState.AlternativeRoutes -> { Text(text = state.message, color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium) }
            is VoiceState.Done -> {}
            else -> {}
        }
    }
}
