/*
 * Holds three prebuilt composable slots, chosen by an integer variant: a settings title with a
 * faded subtitle, a back-arrow icon, or nothing. The companion creates each instance once, so
 * every use of header, backIcon or emptyContent refers to the same object.
 */
package app.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack

class SettingsScreenContent(
    val variant: Int
) {

    @Composable
    operator fun invoke() {
        // Any variant other than 0 or 1 falls through to Unit and emits no UI, which is what
        // emptyContent relies on.
        when (variant) {
            0 -> settingsContent()
            1 -> backButtonContent()
            else -> Unit
        }
    }

    @Composable
    private fun settingsContent() {
        Column {
            Text(
                text = "Settings",
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleLarge
            )
            // The subtitle uses the theme's onSurface colour at 45% opacity, so it follows the
            // light and dark themes.
            Text(
                text = "Raltadex 0.1.4 Beta",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.45f)
            )
        }
    }

    @Composable
    private fun backButtonContent() {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back"
        )
    }

    companion object {
        @JvmField
        val header = SettingsScreenContent(0)

        @JvmField
        val backIcon = SettingsScreenContent(1)

        // Draws nothing
        @JvmField
        val emptyContent = SettingsScreenContent(2)
    }
}
