/*
 * Draws the entry that starts adding a saved place. With variant 0 it lays out its own clickable
 * column: a tinted circular plus badge above an "Add" label. With any other variant it passes the
 * same click callback to AddPlaceButton. Both fields are fixed at construction, so one instance
 * always renders the same branch.
 */
package app.search

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ui.compose2.BookmarkItemHelper.AddPlaceButton

/**
 * Renders the "Add" saved place card content -- a plus icon with "Add" text,
 * clickable as a whole -- or the whole card as a list item.
 */
class AddPlaceCard(
    private val onClick: () -> Unit,
    private val variant: Int,
) {

    /**
     * Only variant 0 builds the card here. Any other value hands the callback to
     * AddPlaceButton.
     */
    @Composable
    fun Content() {
        when (variant) {
            0 -> buildCard()
            else -> AddPlaceButton(onClick)
        }
    }

    /**
     * Fills all the space the parent allows and centres its children both ways, so the whole card
     * area, not just the icon, triggers onClick.
     */
    @Composable
    private fun buildCard() {
        Column(Modifier.fillMaxSize().clickable { onClick() }, verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
            // A 32 dp circle filled with the primary colour at 12 percent alpha forms the badge
            // behind an 18 dp icon, which leaves (32 - 18) / 2 = 7 dp of tint on each side.
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.12f), CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Filled.Add, "Add saved place", Modifier.size(18.dp), MaterialTheme.colorScheme.primary)
            }
            Spacer(Modifier.height(4.dp))
            Text("Add", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelSmall)
        }
    }
}
