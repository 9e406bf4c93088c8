/*
 * Draws the voice button's icon as a gray 28 dp image whose picture and description follow the
 * listening state.
 */
package app.voice

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun VoiceInputButton(isListening: Boolean, useSpeakerIcon: Boolean) {
    // Listening takes priority: while listening, the mic-off icon shows even if useSpeakerIcon is
    // true, and the speaker icon appears only when not listening.
    val icon = if (isListening) {
        Icons.Filled.MicOff
    } else if (useSpeakerIcon) {
        Icons.AutoMirrored.Filled.VolumeUp
    } else {
        Icons.Filled.Mic
    }
    // The description ignores useSpeakerIcon, so the speaker icon is still announced as starting
    // voice input.
    val contentDescription = if (isListening) "Stop listening" else "Start voice input"
    Icon(imageVector = icon, contentDescription = contentDescription, modifier = Modifier.size(28.dp), tint = Color.Gray)
}
