/*
 * Supplies label and icon slot content for the place name and search text fields, picked by an
 * integer fixed at construction. Content simply delegates to renderIcon, and the companion keeps
 * one shared instance for each value it uses.
 */
package app.search

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Icon and text slot content for the place name and search text fields.
 */
class PlaceFieldIcons(private val variant: Int) {

    @Composable
    fun Content() {
        renderIcon()
    }

    @Composable
    private fun renderIcon() {
        // The description strings such as Back or Clear text are what accessibility services read
        // for these icon-only controls. The three tinted icons fade from 70 to 50 to 35 percent of
        // onSurface, so Remove is the faintest.
        when (variant) {
            0 -> {
                Text("Name")
            }
            1 -> {
                Icon(Icons.Filled.ArrowBack, "Back", tint = MaterialTheme.colorScheme.onSurface)
            }
            2 -> {
                Icon(Icons.Filled.Close, "Clear text")
            }
            3 -> {
                Icon(
                    Icons.Filled.Close,
                    "Close search",
                    tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
                )
            }
            4 -> {
                Icon(Icons.Filled.Edit, "Edit", Modifier.size(14.dp), MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f))
            }
            5 -> {
                Icon(Icons.Filled.Close, "Remove", Modifier.size(16.dp), MaterialTheme.colorScheme.onSurface.copy(alpha = 0.35f))
            }
            else -> {
                // Any value other than 0 to 5 lands here, including the 6 used by NameHintContent,
                // and gives the longer hint with example names.
                Text("Name (e.g. Home, Work, Gym)")
            }
        }
    }

    companion object {
        val NameLabelContent = PlaceFieldIcons(0)
        val BackIconContent = PlaceFieldIcons(1)
        val ClearTextIconContent = PlaceFieldIcons(2)
        val CloseSearchIconContent = PlaceFieldIcons(3)
        val EditIconContent = PlaceFieldIcons(4)
        val NameHintContent = PlaceFieldIcons(6)
        val RemoveIconContent = PlaceFieldIcons(5)
    }
}
