package app.voice

import L.a
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.f
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.raltadex.app.domain.model.NavigationState
import com.raltadex.app.domain.model.Route
import com.google.android.gms.maps.model.LatLng
import u0.U0_2

/**
 * Content of the animated input banner: a single-line text field that
 * sends on the keyboard's IME action, followed by a small spacer.
 */
class AnimatedBannerContent(
    private val textState:        State<String>,
    private val actionState:      U0_2,
    private val navigationState:  NavigationState?,
    private val route:            Route?,
    private val viewModel:        VoiceViewModel,
    private val location:         LatLng?,
    private val onCancel:         () -> Unit,
    private val onStop:           () -> Unit,
    private val onDismiss:        () -> Unit,
    private val onTextChange:     (String) -> Unit,
    private val onRetry:          (String) -> Unit,
) : @Composable AnimatedVisibilityScope.() -> Unit {
    /**
     * The scope argument is unused; only the field and the spacer below it are drawn.
     */
    @Composable
    override fun invoke(scope: AnimatedVisibilityScope) {
        // Edits go to viewModel.onTextChanged, while onTextChange reaches only the send action.
        // Single-line with ImeAction.Send makes Enter fire onSend instead of adding a newline.
        a(
            value                        = textState.value,
            onValueChange                = { viewModel.onTextChanged(it) },
            modifier                     = Modifier.fillMaxWidth().padding(horizontal = 16.dp).f(),
            placeholder                  = { PlaceholderText("Search") },
            keyboardOptions              = KeyboardOptions(imeAction = ImeAction.Send),
            keyboardActions              = KeyboardActions(onSend = SendKeyboardAction(
                textState,
                actionState,
                navigationState,
                route,
                viewModel,
                location,
                onCancel,
                onStop,
                onDismiss,
                onTextChange,
                onRetry,
            )),
            singleLine                   = true,
            shape                        = RoundedCornerShape(24),
        )
        // An 8 dp gap keeps whatever follows the field from touching it.
        Spacer(Modifier.height(8.dp))
    }
}
