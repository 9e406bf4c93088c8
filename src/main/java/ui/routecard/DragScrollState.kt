/*
 * Keeps the scroll offset of text that is larger than its container, held as Compose snapshot
 * state, so the cursor stays in view. Each call to updateScroll recomputes the maximum from the
 * two sizes. It shifts the offset only when the cursor's top-left corner has moved, and it always
 * clamps the offset into 0..max. The Saver keeps only the offset and a vertical flag and rebuilds
 * the state from them.
 */
package ui.routecard

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.Orientation.Horizontal
import androidx.compose.foundation.gestures.Orientation.Vertical
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.structuralEqualityPolicy
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.text.TextRange

class DragScrollState(
  orientation: Orientation,
  initialScroll: Float
) {
  val scrollOffset: MutableFloatState = mutableFloatStateOf(initialScroll)
  val maxScroll: MutableFloatState = mutableFloatStateOf(0f)
  /**
   * Only left and top are compared, so a cursor that changes size at the same corner does not
   * cause a scroll.
   */
  var previousCursorRect: Rect = Rect.Zero
  var previousSelection: TextRange = TextRange.Zero
  val orientation: MutableState<Orientation> = mutableStateOf(orientation, structuralEqualityPolicy())

  fun updateScroll(
    orientation: Orientation,
    cursorRect: Rect,
    containerSize: Int,
    textFieldSize: Int
  ) {
    // Example: textFieldSize 500 and containerSize 200 give a max scroll of 300.
    val max = (textFieldSize - containerSize).toFloat()
    val scroll = scrollOffset
    maxScroll.floatValue = max
    if (cursorRect.left != previousCursorRect.left || cursorRect.top != previousCursorRect.top) {
      val isVertical = orientation == Vertical

      val (cursorEnd, cursorStart) = listOf(
        if (isVertical) cursorRect.bottom else cursorRect.right,
        if (isVertical) cursorRect.top else cursorRect.left
      )

      // Scroll just enough to bring the rect into the visible area.
      val diff = when {
        // Example: offset 100 and container 200 show 100..300, so a cursor ending at 350 gives a
        // diff of 50 and the offset becomes 150.
        cursorEnd > scroll.floatValue + containerSize -> cursorEnd - (scroll.floatValue + containerSize)
        cursorStart >= scroll.floatValue -> 0f
        // A cursor that starts above the view but fits inside it has its start aligned to the
        // view's start. A taller one falls through and has its end aligned instead.
        cursorEnd - cursorStart <= containerSize -> cursorStart - scroll.floatValue
        else -> cursorEnd - (scroll.floatValue + containerSize)
      }
      scroll.floatValue += diff
      previousCursorRect = cursorRect
    }
    // Clamping runs even when the cursor has not moved, so a smaller max also pulls the offset
    // back.
    scroll.floatValue = scroll.floatValue.coerceIn(0f, max)
  }

  companion object {
    /**
     * Restore reads index 0 as the offset and index 1 as the vertical flag, matching the order
     * saveDragScrollState writes.
     */
    val Saver: Saver<DragScrollState, *> = listSaver(
      // Save function
      save = saveDragScrollState,
      // Restore function
      restore = { listSaverValue ->
        DragScrollState(
          orientation = if (listSaverValue[1] as Boolean) Vertical else Horizontal,
          initialScroll = listSaverValue[0] as Float
        )
      }
    )
  }
}
