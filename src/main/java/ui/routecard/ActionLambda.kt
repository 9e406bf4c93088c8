/*
 * Three small function objects each wrap one action for code that expects a no-argument function.
 * The first removes a saved-state provider for a key, but only when it was registered. The second
 * publishes a session id through a publisher. The third moves focus to a legacy text field.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package ui.routecard

import androidx.compose.foundation.text.LegacyTextFieldState
import androidx.compose.ui.focus.FocusRequester
import androidx.savedstate.SavedStateRegistry
import app.session.SessionId
import app.session.SessionPublisher

class UnregisterProviderAction(
  val registered: Boolean,
  val registry: SavedStateRegistry,
  val key: String
) : Function0<Unit> {
  override fun invoke() {
    if (registered) {
      registry.unregisterSavedStateProvider(key)
    }
  }
}

class PublishSessionAction(val sessionPublisher: SessionPublisher, val sessionId: SessionId) :
  Function0<Unit> {
  override fun invoke() {
    sessionPublisher.publish(sessionId)
  }
}

class RequestFocusAction(
  val state: LegacyTextFieldState,
  val focusRequester: FocusRequester,
  val readOnly: Boolean
) : Function0<Boolean> {
  /**
   * Returns true on every path, including when the field is focused and read-only and nothing is
   * done.
   */
  override fun invoke(): Boolean {
    // An unfocused field takes focus; a focused, editable one shows the keyboard again.
    if (!state.hasFocus) {
      focusRequester.requestFocus()
    } else if (!readOnly) {
      state.keyboardController?.show()
    }
    return true
  }
}
