/*
 * Composable text in two styles: id 0 uses plain Text defaults, and any other id draws a single
 * bodyLarge line in onSurface at half opacity, ellipsised when too long.
 */
package app.navigation.ui3

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

internal class TextContent(
    private val text: String,
    private val actionId: Int,
) {

    @Composable fun content(): Unit = when (actionId) {
        0    -> Text(text)
        else -> {
            val typography = MaterialTheme.typography
            val accentColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
            Text(text = text, color = accentColor, overflow = TextOverflow.Ellipsis, maxLines = 1, style = typography.bodyLarge)
        }
    }
}
