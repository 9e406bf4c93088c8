/*
 * Shows the hint as plain Text, with no styling of its own.
 */
package app.voice

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** The hint inside the command field. */
@Composable
fun PlaceholderText(text: String) {
    Text(text)
}
