/*
 * Renders the shared button with one click handler; actionId 0 uses ComponentDefaults.IconHolder
 * as content, and any other id uses ButtonHolder.buttonContent.
 */
package app.navigation.ui3

import app.settings.ButtonHolder
import app.widgets.button
import androidx.compose.runtime.Composable

internal class ButtonContent2(
    private val onClick: () -> Unit,
    private val actionId: Int,
) {

    @Composable fun content(): Unit = when (actionId) {
        0    -> button(onClick = onClick, content = ComponentDefaults.IconHolder)
        else -> button(onClick = onClick, content = ButtonHolder.buttonContent)
    }
}
