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

/**
 * Keeps the scroll offset within 0..maxScroll. maxScroll is set on each updateScroll call.
 */
class DragScrollState(
  orientation: Orientation,
  initialScroll: Float
) {
  val scrollOffset: MutableFloatState = mutableFloatStateOf(initialScroll)
  val maxScroll: MutableFloatState = mutableFloatStateOf(0f)
  var lastSize: Rect = Rect.Zero
  var selection: TextRange = TextRange.Zero
  val orientation: MutableState<Orientation> = mutableStateOf(orientation, structuralEqualityPolicy())

  fun updateScroll(
    orientation: Orientation,
    relativeRect: Rect,
    progressRect: Int,
    exceptRect: Int
  ) {
    // Example: exceptRect 500 and progressRect 200 give a max scroll of 300.
    val max = (exceptRect - progressRect).toFloat()
    val scroll = scrollOffset
    val relativeSize = relativeRect
    maxScroll.floatValue = max
    // Repositions only when the rect's left or top changed since the last call. Otherwise the
    // offset is just clamped.
    if (relativeSize.left != lastSize.left || relativeRect.top != lastSize.top) {
      val isVertical = orientation == Vertical

      val (size, position) = listOf(
        if (isVertical) relativeRect.bottom else relativeRect.right,
        if (isVertical) relativeRect.top else relativeRect.left
      )

      // Scroll just enough to bring the rect into the visible area.
      val diff = when {
        // Example: bottom 450, offset 100 and viewport 200 show 100..300, so diff is 150 and the
        // offset becomes 250.
        size > scroll.floatValue + progressRect -> size - (scroll.floatValue + progressRect)
        position >= scroll.floatValue -> 0f
        size - position <= progressRect -> position - scroll.floatValue
        else -> size - (scroll.floatValue + progressRect)
      }
      scroll.floatValue += diff
      lastSize = relativeSize
    }
    // Clamping after every call also pulls the offset back when max shrinks.
    scroll.floatValue = scroll.floatValue.coerceIn(0f, max)
  }

  companion object {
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
