/*
 * Builds the handler that inserts an annotated string in place of a legacy text field's current
 * selection, and returns whether the edit was accepted. With an input session, any pending
 * composition is finished before the text is committed, and the result goes to both the session
 * and the listener. Without a session, the replacement is computed from the captured
 * textFieldValue.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package ui.routecard

import androidx.compose.foundation.text.LegacyTextFieldState
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.CommitTextCommand
import androidx.compose.ui.text.input.FinishComposingTextCommand
import androidx.compose.ui.text.input.TextFieldValue

fun replaceSelectionAction(
  readOnly: Boolean,
  enabled: Boolean,
  state: LegacyTextFieldState,
  textFieldValue: TextFieldValue
): (AnnotatedString) -> Boolean =
{ value: AnnotatedString ->
              if (!readOnly && enabled) {
                state.inputSession?.let { session ->
                  val newValue = state.processor.apply(
                    listOf(
                      FinishComposingTextCommand(),
                      CommitTextCommand(value, 1)
                    )
                  )
                  session.updateState(null, newValue)
                  state.onValueChange.invoke(newValue)
                } ?: run {
                  // Replace the current selection and put the cursor after the inserted text.
                  val selection = textFieldValue.selection
                  val newText = textFieldValue.text.replaceRange(selection.start, selection.end, value)
                  // Example: text "abcdef" with selection 2..4 and value "XY" gives "abXYef", with
                  // the cursor at 2 + 2 = 4.
                  val cursor = value.text.length + selection.start
                  state.onValueChange.invoke(TextFieldValue(newText, TextRange(cursor, cursor)))
                }
                true
              } else {
                // Read-only or disabled fields reject the insert and change nothing.
                false
              }
            }
