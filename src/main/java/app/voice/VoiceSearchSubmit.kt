/*
 * Keyboard action handler that sends typed text down the same view model processCommand path that
 * spoken Processing text takes, along with the current navigation context and callbacks.
 */
package app.voice

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.State
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.raltadex.app.domain.model.NavigationState
import com.raltadex.app.domain.model.POI
import com.raltadex.app.domain.model.PlaceResult
import com.raltadex.app.domain.model.Route
import com.google.android.gms.maps.model.LatLng

// Submits the typed text as a command when it isn't blank, then hides the keyboard.
@Suppress("UnusedReceiverParameter")
internal fun KeyboardActionScope.VoiceSearchSubmit(
        text: State<String>,
        keyboardController: SoftwareKeyboardController?,
        owner: VoiceViewModel,
        navigationState: NavigationState?,
        location: LatLng?,
        route: Route?,
        onNavigateTo: (PlaceResult) -> Unit,
        onStopNavigation: () -> Unit,
        onPOISelected: (POI) -> Unit,
        onCheckTollOption: () -> Unit,
        onSwitchToTollRoute: () -> Unit
    ) {
        // Reads the text once, so the value that is checked and sent is a single snapshot.
        val query = text.value
        // Whitespace-only input such as three spaces counts as blank and is not sent.
        if (!query.isBlank()) {
            // Clears the view model's input text before dispatching, while query still holds the
            // submitted string.
            owner.inputText.value = ""
            owner.processCommand(
                query,
                navigationState,
                location,
                route,
                onNavigateTo,
                onStopNavigation,
                onPOISelected,
                onCheckTollOption,
                onSwitchToTollRoute
            )
        }
        // Runs whether or not a command was sent, so pressing the action on blank text still
        // closes the keyboard. A null controller skips this step.
        keyboardController?.hide()
    }
