/*
 * Saves a DragScrollState as its scroll offset followed by a vertical flag, the order that restore
 * reads back.
 */
package ui.routecard

import androidx.compose.foundation.gestures.Orientation.Vertical
import androidx.compose.runtime.saveable.SaverScope

val saveDragScrollState: SaverScope.(DragScrollState) -> List<Any> =
  { listOf(it.scrollOffset.floatValue, it.orientation.value == Vertical) }
