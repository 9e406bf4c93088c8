/*
 * Supplies composable content for the place screens, chosen by an integer fixed at construction.
 * Content draws the progress bar for 0 and the header for 6 itself. Every other value goes to
 * renderButton, which switches on the same integer again to pick the label. The companion holds
 * one shared instance for each value from 0 to 7.
 */
package app.search

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ui.compose2.BookmarkItemHelper.WhereToGoHeader

/**
 * Button content, the loading bar and a list item for the place screens.
 */
class PlaceButtons(
    private val variant: Int,
) {

    @Composable
    fun Content() {
        when (variant) {
            0 -> {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }
            1 -> {
                renderButton()
            }
            2 -> {
                renderButton()
            }
            3 -> {
                renderButton()
            }
            4 -> {
                renderButton()
            }
            5 -> {
                renderButton()
            }
            6 -> {
                WhereToGoHeader()
            }
            else -> {
                // Values 1 to 5 reach renderButton, and so does any unmatched value such as 7.
                // Values 0 and 6 never do, which is why renderButton has no branches for them.
                renderButton()
            }
        }
    }

    /**
     * Emits its pieces straight into the caller's layout without a Row, so the icon, spacer and
     * text sit side by side only when the caller's scope arranges them that way. The icons pass a
     * null description, so only the text next to them is announced.
     */
    @Composable
    private fun renderButton() {
        when (variant) {
            1 -> {
                Icon(Icons.Filled.Search, null, Modifier.size(18.dp))
                Spacer(Modifier.width(8.dp))
                Text("Search for address")
            }
            2 -> {
                Text("Cancel")
            }
            3 -> {
                Text("Save")
            }
            4 -> {
                Icon(Icons.Filled.Delete, null, Modifier.size(18.dp))
                Spacer(Modifier.width(8.dp))
                Text("Delete saved place")
            }
            5 -> {
                Text("Cancel")
            }
            else -> {
                // Reached by 7 and by any value not matched in Content or here. Variants 2 and 5
                // both show plain Cancel text and differ only in which instance is used.
                Text("Clear all", style = MaterialTheme.typography.labelSmall)
            }
        }
    }

    companion object {
        val ProgressBarContent = PlaceButtons(0)
        val ClearAllContent = PlaceButtons(7)
        val CancelTextContent = PlaceButtons(5)
        val DeleteButtonContent = PlaceButtons(4)
        val SaveButtonContent = PlaceButtons(3)
        val CancelOutlinedContent = PlaceButtons(2)
        val SearchButtonContent = PlaceButtons(1)
        val WhereToGoHeaderContent = PlaceButtons(6)
    }
}
