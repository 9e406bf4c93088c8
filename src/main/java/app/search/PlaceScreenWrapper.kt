package app.search

import androidx.compose.runtime.Composable
import app.places.ActionContent
import app.places.AddSavedPlaceCard

/**
 * Runs the add saved place card or the action content again with the captured callback.
 */
class PlaceScreenWrapper(
    private val onClick: () -> Unit,
    private val changedFlags: Int,
    private val variant: Int,
) {

    @Composable
    fun Content() {
        // Variant 0 shows the add card and any other value shows the action content, both given
        // onClick.
        when (variant) {
            0 -> AddSavedPlaceCard(onClick)
            else -> ActionContent(onClick)
        }
    }
}
