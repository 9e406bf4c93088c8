/*
 * Builds the handler that sets a legacy text field's selection, and returns whether it changed.
 * Offsets are mapped back to the original text unless the caller marks them as already relative to
 * it. The handler refuses when the field is disabled, when the selection is unchanged, or when the
 * range falls outside the text. Otherwise it updates selection mode and emits the new value.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package ui.routecard

import androidx.compose.foundation.text.LegacyTextFieldState
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.foundation.text.selection.TextFieldSelectionManager

fun setSelectionAction(
  offsetMapping: OffsetMapping,
  enabled: Boolean,
  value: TextFieldValue,
  manager: TextFieldSelectionManager,
  state: LegacyTextFieldState
): (Int, Int, Boolean) -> Boolean =
  { selectionStart, selectionEnd, relativeToOriginalText ->
    val start =
      if (relativeToOriginalText) selectionStart else offsetMapping.transformedToOriginal(selectionStart)
    val end =
      if (relativeToOriginalText) selectionEnd else offsetMapping.transformedToOriginal(selectionEnd)
    if (!enabled) {
      false
    } else if (start == value.selection.start && end == value.selection.end) {
      false
    } else if (minOf(start, end) >= 0 && maxOf(start, end) <= value.annotatedString.text.length) {
      // Only a non-empty range given in transformed offsets enters selection mode. Collapsed
      // ranges and ranges in original-text offsets leave it.
      if (!relativeToOriginalText && start != end) {
        manager.enterSelectionMode(true)
      } else {
        manager.exitSelectionMode()
      }
      // Reversed ranges are kept, because the bounds check uses min and max: 5 and 2 in a
      // ten-character text give TextRange(5, 2). The null composition drops any composing region.
      state.onValueChange.invoke(TextFieldValue(value.annotatedString, TextRange(start, end), null))
      true
    } else {
      // Out-of-range selections leave selection mode.
      manager.exitSelectionMode()
      false
    }
  }
