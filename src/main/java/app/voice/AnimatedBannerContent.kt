/*
 * Renders the animated input banner's body: a full-width, single-line rounded text field, then a
 * spacer. It is a composable function object that receives an AnimatedVisibilityScope. Each edit
 * goes to viewModel.onTextChanged. The keyboard Send action passes the text state, keyboard
 * controller, navigation state, location, route and all five navigation callbacks to
 * VoiceSearchSubmit. The field shows only textState.value, so typed text appears only when the
 * state read by textState changes after onTextChanged.
 */
package app.voice

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.raltadex.app.domain.model.NavigationState
import com.raltadex.app.domain.model.POI
import com.raltadex.app.domain.model.PlaceResult
import com.raltadex.app.domain.model.Route
import com.google.android.gms.maps.model.LatLng

/**
 * Content of the animated input banner: a single-line text field that
 * sends on the keyboard's IME action, followed by a small spacer.
 */
class AnimatedBannerContent(
    private val textState:        State<String>,
    private val keyboardController:      SoftwareKeyboardController?,
    private val navigationState:  NavigationState?,
    private val route:            Route?,
    private val viewModel:        VoiceViewModel,
    private val location:         LatLng?,
    private val onNavigateTo:        (PlaceResult) -> Unit,
    private val onStopNavigation:    () -> Unit,
    private val onPOISelected:       (POI) -> Unit,
    private val onCheckTollOption:   () -> Unit,
    private val onSwitchToTollRoute: () -> Unit,
) : @Composable (AnimatedVisibilityScope) -> Unit {
    /**
     * Emits the field and then the spacer, in that order, so the spacer always sits below the
     * field. VoiceSearchSubmit gets the State object rather than its value, so it can read the
     * text at the moment Send is pressed. RoundedCornerShape(24) uses the percent overload: each
     * corner rounds to 24% of the field's shorter side.
     */
    @Composable
    override fun invoke(scope: AnimatedVisibilityScope) {
        // Edits go to viewModel.onTextChanged; the send action submits the text as a command.
        // Single-line with ImeAction.Send makes Enter fire onSend instead of adding a newline.
        OutlinedTextField(
            value                        = textState.value,
            onValueChange                = { viewModel.onTextChanged(it) },
            modifier                     = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            placeholder                  = { PlaceholderText("Search") },
            keyboardOptions              = KeyboardOptions(imeAction = ImeAction.Send),
            keyboardActions              = KeyboardActions(onSend = { VoiceSearchSubmit(
                textState,
                keyboardController,
                viewModel,
                navigationState,
                location,
                route,
                onNavigateTo,
                onStopNavigation,
                onPOISelected,
                onCheckTollOption,
                onSwitchToTollRoute,
            ) }),
            singleLine                   = true,
            shape                        = RoundedCornerShape(24),
        )
        // Leaves 8 dp between the field and whatever the parent layout places next.
        Spacer(Modifier.height(8.dp))
    }
}
