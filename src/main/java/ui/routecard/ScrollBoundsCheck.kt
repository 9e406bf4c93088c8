/*
 * Each check reports whether the offset can still move back toward zero or forward toward the
 * current maximum.
 */
package ui.routecard

fun canScrollBackward(state: DragScrollState): () -> Boolean =
  { state.scrollOffset.floatValue > 0f }

fun canScrollForward(state: DragScrollState): () -> Boolean =
  { state.scrollOffset.floatValue < state.maxScroll.floatValue }
