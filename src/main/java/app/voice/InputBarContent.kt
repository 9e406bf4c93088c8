/*
 * Draws two stateless pieces of a voice command bar from the Material theme: a fixed placeholder
 * prompt in the small body text style, and a keyboard icon.
 */
package app.voice

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Keyboard
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun InputBarContent() {
    val typography = MaterialTheme.typography
    Text(
        text = "Type a command…",
        style = typography.bodySmall
    )
}

// ── Keyboard icon ────────────────────────────────────────────────────────────

@Composable
fun KeyboardToggleButton() {
    val colors = MaterialTheme.colorScheme
    // The tint is onSurface at 0.5 alpha, so the icon follows the theme's colors but stays muted.
    Icon(
        imageVector = Icons.Default.Keyboard,
        contentDescription = "Text input",
        tint = colors.onSurface.copy(alpha = 0.5f)
    )
}
