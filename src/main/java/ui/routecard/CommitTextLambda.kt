/*
 * Builds the handler that replaces the whole content of a legacy text field with a given annotated
 * string, and returns whether the edit was accepted. With an active input session, the edit runs
 * through the field's processor as delete-all and then commit. The result goes to both the session
 * and the value listener. With no session, the listener alone gets the new value.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package ui.routecard

import androidx.compose.foundation.text.LegacyTextFieldState
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.CommitTextCommand
import androidx.compose.ui.text.input.DeleteAllCommand
import androidx.compose.ui.text.input.TextFieldValue

// Replace the whole text with the committed value.
fun commitTextAction(
  readOnly: Boolean,
  enabled: Boolean,
  state: LegacyTextFieldState
): (AnnotatedString) -> Boolean =
            { value: AnnotatedString ->
              if (!readOnly && enabled) {
                // The 1 passed to CommitTextCommand puts the cursor right after the committed
                // text.
                state.inputSession?.let { session ->
                  val newValue = state.processor.apply(
                    listOf(
                      DeleteAllCommand(),
                      CommitTextCommand(value, 1)
                    )
                  )
                  // The session and the listener get the same processed value, so the input
                  // connection and the field's owner stay in step.
                  session.updateState(null, newValue)
                  state.onValueChange.invoke(newValue)
                } ?: state.onValueChange.invoke(
                  // Place the cursor at the end of the new text.
                  TextFieldValue(value.text, TextRange(value.text.length, value.text.length))
                )
                true
              } else {
                // Read-only or disabled fields reject the text and change nothing.
                false
              }
            }
