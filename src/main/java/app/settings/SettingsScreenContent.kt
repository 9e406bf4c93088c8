package app.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import L.S2_2
import L.a0_2
import com.google.android.gms.internal.play_billing.y0_2

class SettingsScreenContent(
    val variant: Int
) {

    @Composable
    operator fun invoke() {
        // Variant 0 draws the header, 1 the back icon, and any other value draws nothing.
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
                fontWeight = G0.l_2.r,
                style = S2_2.a.current.g
            )
            Text(
                text = "Raltadex 0.1.4 Beta",
                style = S2_2.a.current.o,
                color = a0_2.a.current.q.copy(alpha = 0.45f)
            )
        }
    }

    @Composable
    private fun backButtonContent() {
        // The content description gives screen readers a label for the icon.
        Icon(
            imageVector = y0_2.l(),
            contentDescription = "Back"
        )
    }

    /**
     * Shared instances, one per variant, so callers can reuse them without allocating.
     */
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
