package app.search

import androidx.compose.runtime.Composable
import app.places.PlaceTextField

/**
 * Runs the place text field again with its captured arguments.
 */
class PlaceTextFieldContent(
    private val label: String,
    private val hint: String,
    private val onValueChange: (String) -> Unit,
    private val onDismiss: () -> Unit,
    private val colors: d0.m_2,
    private val changedFlags: Int,
) {

    /**
     * Forwards label, hint, the two callbacks and colors in constructor order.
     */
    @Composable
    fun Content() {
        PlaceTextField(label, hint, onValueChange, onDismiss, colors)
    }
}
