/*
 * Implements many single-argument callbacks in one class: invoke reads kind, casts the argument,
 * and either handles it inline or sends it to one of five helper methods that switch on kind
 * again. Kinds 0, 1, 13 and 16 go to create, 4 and 12 to animateScrollBy, 11 and 14 to drawLayer,
 * 5 to 8 to drawDecoration, and other unlisted kinds to onError. The first, second and third
 * values mean something different for each kind, and every cast assumes they match what that kind
 * expects. A wrong pairing fails with a ClassCastException at call time. There is no shared
 * mutable state between calls.
 */
package app.canvas

import android.view.View
import androidx.activity.OnBackPressedDispatcher
import androidx.compose.animation.AnimatedContentTransitionScopeImpl
import androidx.compose.animation.EnterExitState
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.foundation.gestures.ContentInViewNode
import androidx.compose.foundation.gestures.ScrollScope
import androidx.compose.foundation.layout.LayoutOrientation
import androidx.compose.foundation.layout.OffsetNode
import androidx.compose.foundation.layout.OffsetPxNode
import androidx.compose.foundation.layout.PaddingValuesModifier
import androidx.compose.foundation.layout.RowColumnMeasureHelperResult
import androidx.compose.foundation.layout.RowColumnMeasurementHelper
import androidx.compose.foundation.layout.RowColumnParentData
import androidx.compose.foundation.lazy.layout.LazyLayoutItemProvider
import androidx.compose.foundation.lazy.layout.LazyLayoutSemanticState
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.platform.AndroidComposeView
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextForegroundStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.viewinterop.AndroidViewHolder
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDestination
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import androidx.navigation.compose.DialogNavigator
import app.animation.EffectDisposer
import app.saveable.ItemHolder
import app.saveable.ItemHolderInner
import app.search.SearchViewModel
import app.sheet.SheetController
import app.support.ValueSink
import app.textfield.ComposeHolder
import com.raltadex.app.domain.model.Bookmark
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Lambda
import kotlin.math.abs
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferedChannel
import kotlinx.coroutines.channels.CHANNEL_CLOSED
import kotlinx.coroutines.handleCoroutineException
import kotlinx.coroutines.internal.callUndeliveredElement
import kotlinx.coroutines.internal.callUndeliveredElementCatchingException
import kotlinx.coroutines.launch

// One class for many single-argument lambdas: kind picks the body,
// first, second and third hold the captured values.
@Suppress("UNCHECKED_CAST")
class DispatchLambda(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val kind: Int,
) : Lambda<Any?>(1), Function1<Any?, Any?> {
    /**
     * Each branch returns its own value: Unit for side-effect kinds, a TransformOrigin for 3, true
     * for 9, a back stack entry or null for 15, and a DisposableEffectResult for the create kinds.
     */
    override fun invoke(p1: Any?): Any? = when (kind) {
        0, 1, 13, 16 -> create(p1 as DisposableEffectScope)
        2 -> {
            // Each of alpha, scale and transform origin is an optional State; a null State leaves
            // that property at its neutral value (1f or Center), so one kind serves animations
            // that drive only some of them.
            val scope = p1 as GraphicsLayerScope
            val alpha = first as State<*>?
            scope.alpha = if (alpha != null) (alpha.value as Number).toFloat() else 1f
            val scale = second as State<*>?
            scope.scaleX = if (scale != null) (scale.value as Number).toFloat() else 1f
            // The same scale value is written to both axes, so the layer always scales uniformly.
            scope.scaleY = if (scale != null) (scale.value as Number).toFloat() else 1f
            val transformOrigin = third as State<*>?
            scope.transformOrigin =
                if (transformOrigin != null) transformOrigin.value as TransformOrigin else TransformOrigin.Center
            Unit
        }
        3 -> when (p1 as EnterExitState) {
            // Entering content takes its origin from the enter transition's scale, falling back to
            // the exit transition's. PostExit uses the reverse order, so each phase prefers the
            // transition that is actually running.
            EnterExitState.PreEnter -> (second as EnterTransition).data.scale?.transformOrigin
                ?: (third as ExitTransition).data.scale?.transformOrigin
            // Visible uses the origin held in first, which may be null and then falls through to
            // Center below.
            EnterExitState.Visible -> first as TransformOrigin?
            EnterExitState.PostExit -> (third as ExitTransition).data.scale?.transformOrigin
                ?: (second as EnterTransition).data.scale?.transformOrigin
        } ?: TransformOrigin.Center
        4 -> animateScrollBy((p1 as Number).toFloat())
        11, 14 -> drawLayer(p1 as DrawScope)
        5, 6, 7, 8 -> drawDecoration(p1 as Placeable.PlacementScope)
        9 -> {
            val index = (p1 as Number).toInt()
            val itemCount = ((first as () -> Any?).invoke() as LazyLayoutItemProvider).itemCount
            // Rejects an index outside [0, itemCount) before any work is launched; for example,
            // with 5 items, index 5 throws IllegalArgumentException with this message.
            require(index in 0 until itemCount) {
                "Can't scroll to index $index, it is out of bounds [0, $itemCount)"
            }
            // The scroll runs in a launched coroutine, so true is returned at once, before the
            // scroll has finished or even started.
            val state = third as LazyLayoutSemanticState
            (second as CoroutineScope).launch { state.scrollToItem(index) }
            true
        }
        10 -> {
            val state = p1 as TextFieldValue
            (second as MutableState<TextFieldValue>).value = state
            val lastText = third as MutableState<String>
            // Moving the cursor in "abc" without typing leaves changed false, so the callback
            // stays quiet; typing "abcd" fires it once with the new text.
            val changed = lastText.value != state.text
            lastText.value = state.text
            if (changed) (first as (String) -> Unit).invoke(state.text)
            Unit
        }
        12 -> animateScrollBy((p1 as Number).toFloat())
        15 -> {
            val e = p1 as NavBackStackEntry
            var result: NavBackStackEntry? = null
            // A null destination skips navigation, and the lambda returns null for this entry.
            val destination = e.destination as? NavDestination
            if (destination != null) {
                val navigator = first as Navigator<NavDestination>
                val arguments = e.arguments
                ValueSink.consume(third)
                val navigatedTo = navigator.navigate(
                    destination,
                    arguments,
                    second as NavOptions?,
                    third as Navigator.Extras?,
                )
                // A null result from the navigator means no navigation took place, so result stays
                // null.
                if (navigatedTo != null) {
                    // Landing on the same destination reuses the incoming entry. A different
                    // destination gets a fresh entry whose arguments merge in that destination's
                    // defaults.
                    result = if (navigatedTo == destination) {
                        e
                    } else {
                        navigator.state.createBackStackEntry(navigatedTo, navigatedTo.addInDefaultArgs(e.arguments))
                    }
                }
            }
            result
        }
        // Renames the bookmark with the typed string, then clears the state held in third by
        // setting it to null.
        17 -> { (first as SearchViewModel).renameBookmark((second as Bookmark), p1 as String); (third as MutableState<Any?>).value = null; Unit }
        else -> onError(p1 as Throwable)
    }
    fun animateScrollBy(scrollByAmount: Float) {
        when(kind) {
            4 -> {
                // The sign flips the delta unless the node scrolls in reverse, and the consumed
                // amount is flipped back so it can be compared in the caller's direction.
                val scrollScale = if ((first as ContentInViewNode).reverseDirection) 1f else -1f
                val scrollByAmountCorrected = scrollScale * scrollByAmount
                val consumed = (second as ScrollScope).scrollBy(scrollByAmountCorrected)
                val consumedCorrected = consumed * scrollScale

                // For example, with amount 10 and no reversal, scrollBy(-10) is asked. If it
                // consumes only -6, the corrected 6 is below 10, so the job in third is cancelled
                // and the animation stops instead of pushing against an edge.
                if (abs(consumedCorrected) < abs(scrollByAmount)) {
                    val message = "Scroll animation cancelled because scroll was not consumed " +
                            "($consumedCorrected < $scrollByAmount)"
                    (third as Job).cancel(CancellationException(message, null))
                }
            }
            else -> {
                // Used by kind 12: the amount is passed to settle in a new coroutine on the scope
                // held in first.
                val sheetState = second as SheetController
                val onDismiss = third as () -> Unit
                (first as CoroutineScope).launch {
                    sheetState.settle(scrollByAmount)
                }.invokeOnCompletion {
                    // This runs when the job ends for any reason, including cancellation.
                    // onDismiss fires only if the sheet ended up hidden.
                    if (!sheetState.isVisible) onDismiss()
                }
            }
        }
    }
    fun drawLayer(drawScope: DrawScope) {
        when(kind) {
            11 -> {
                // Draws a text field's layout by hand. Nothing is drawn until a layout result
                // exists.
                val state = first as ComposeHolder
                val layoutResultProxy = state.layoutResult
                if (layoutResultProxy != null) {
                    val value = second as TextFieldValue
                    val offsetMapping = third as OffsetMapping
                    val canvas = drawScope.drawContext.canvas
                    val textLayoutResult = layoutResultProxy.value

                    // selection
                    if (!value.selection.collapsed) {
                        // Selection offsets are in the original text and must be mapped into the
                        // transformed (displayed) text before a path is taken from the layout.
                        val start = offsetMapping.originalToTransformed(value.selection.min)
                        val end = offsetMapping.originalToTransformed(value.selection.max)
                        if (start != end) {
                            // The selection path is drawn before the text so the glyphs paint over
                            // the highlight.
                            canvas.drawPath(
                                textLayoutResult.multiParagraph.getPathForRange(start, end),
                                state.selectionPaint,
                            )
                        }
                    }

                    val size = textLayoutResult.size
                    // Clipping is needed only when the text overflows its size and the overflow
                    // mode is not Visible; otherwise glyphs may draw past the bounds.
                    val needClip = textLayoutResult.hasVisualOverflow &&
                            textLayoutResult.layoutInput.overflow != TextOverflow.Visible

                    if (needClip) {
                        val bounds = Rect(Offset.Zero, Size(size.width.toFloat(), size.height.toFloat()))
                        // The save here is matched by the restore in the finally block, so a
                        // failure while painting still restores the canvas.
                        canvas.save()
                        canvas.clipRect(bounds)
                    }
                    val spanStyle = textLayoutResult.layoutInput.style.spanStyle
                    val foregroundStyle = spanStyle.textForegroundStyle
                    val textDecoration = spanStyle.textDecoration ?: TextDecoration.None
                    val shadow = spanStyle.shadow ?: Shadow.None
                    val drawStyle = spanStyle.drawStyle ?: Fill
                    try {
                        val brush = foregroundStyle.brush
                        if (brush != null) {
                            // A brush foreground paints with its own alpha. An Unspecified style
                            // uses alpha 1, and without a brush it falls back to black.
                            val alpha = if (foregroundStyle !== TextForegroundStyle.Unspecified) foregroundStyle.alpha else 1f
                            textLayoutResult.multiParagraph.paint(canvas, brush, alpha, shadow, textDecoration, drawStyle)
                        } else {
                            val color = if (foregroundStyle !== TextForegroundStyle.Unspecified) foregroundStyle.color else Color.Black
                            textLayoutResult.multiParagraph.paint(canvas, color, shadow, textDecoration, drawStyle)
                        }
                    } finally {
                        if (needClip) {
                            canvas.restore()
                        }
                    }
                }
            }
            else -> {
                // Used by kind 14 to draw an embedded Android view into the Compose canvas.
                val holder = first as AndroidViewHolder
                val layoutNode = second as LayoutNode
                val drawableToDraw: View = third as AndroidViewHolder
                val canvas = drawScope.drawContext.canvas

                // A GONE view is skipped entirely. isDrawing is set only around the draw call.
                if (holder.view.visibility != View.GONE) {
                    holder.isDrawing = true

                    val viewState = layoutNode.owner
                    // The view is drawn only when the layout node's owner is an
                    // AndroidComposeView; with any other owner, nothing is drawn but the flag is
                    // still cleared.
                    if (viewState is AndroidComposeView) {
                        val nativeCanvas = canvas.nativeCanvas
                        // The views handler is read before the holder is drawn.
                        viewState.androidViewsHandler
                        drawableToDraw.draw(nativeCanvas)
                    }

                    holder.isDrawing = false
                }
            }
        }
    }
    fun create(scope: DisposableEffectScope): DisposableEffectResult {
        return when (kind) {
            0 -> {
                // Registers the back callback tied to the lifecycle owner. The returned disposer
                // is built from the same callback.
                val dispatcher = first as OnBackPressedDispatcher
                val lifecycleOwner = second as LifecycleOwner
                val callback = third as BackCallback
                dispatcher.addCallback(lifecycleOwner, callback)
                CallbackDisposer(callback, 1)
            }
            1 -> {
                // Builds a disposer from the visible-state list, the value in second and the
                // transition scope. Nothing is changed when the effect starts.
                val visibleStates = first as SnapshotStateList<Any?>
                val scopeImpl = third as AnimatedContentTransitionScopeImpl<*>
                EffectDisposer(visibleStates, second, scopeImpl)
            }
            13 -> {
                (first as ItemHolder).let { h ->
                    require(!h.registryHolders.containsKey(second)) { "Key $second was used multiple times " }
                    // Any saved state for this key is removed before its holder is registered
                    // under the same key.
                    h.savedStates.remove(second)
                    val registryHolder = third as ItemHolderInner
                    h.registryHolders[second] = registryHolder
                    EffectDisposer(registryHolder, h, second)
                }
            }
            else -> {
                // Kind 16 adds the back stack entry to the shared list when the effect starts. The
                // disposer gets the navigator, the entry and the list.
                val entries = first as SnapshotStateList<NavBackStackEntry>
                val entry = second as NavBackStackEntry
                entries.add(entry)
                val navigator = third as DialogNavigator
                EffectDisposer(navigator, entry, entries)
            }
        }
    }
    fun onError(cause: Throwable) {
        when (kind) {
            18 -> {
                // CHANNEL_CLOSED marks that there is no real element, so nothing is handed to the
                // undelivered-element handler.
                if (first !== CHANNEL_CLOSED) {
                    // The element in first is passed to the channel's onUndeliveredElement along
                    // with the context in third.
                    val onUndeliveredElement = (second as BufferedChannel<*>).onUndeliveredElement
                    (onUndeliveredElement as (Any?) -> Unit).callUndeliveredElement(first, third as CoroutineContext)
                }
            }
            else -> {
                val function = first as (Any?) -> Unit
                val context = third as CoroutineContext
                // The handler in first is called on the element in second. An exception it throws
                // is returned rather than raised, then reported to the context's exception
                // handler.
                val exception = function.callUndeliveredElementCatchingException(second, null)
                if (exception != null) {
                    handleCoroutineException(context, exception)
                }
            }
        }
    }
    fun drawDecoration(placementScope: Placeable.PlacementScope) {
        when(kind) {
            // Places the child at an offset computed in pixels from the measure scope.
            5 -> {
                (first as OffsetPxNode).let { node ->
                    val offset = node.offset(second as MeasureScope).packedValue
                    with(placementScope) {
                        // An rtlAware node uses relative placement, which mirrors x in
                        // right-to-left layouts; otherwise x is absolute.
                        if (node.rtlAware) {
                            (third as Placeable).placeRelativeWithLayer(
                                (offset shr 32).toInt(),
                                (offset and 0xffffffffL).toInt()
                            )
                        } else {
                            (third as Placeable).placeWithLayer((offset shr 32).toInt(), (offset and 0xffffffffL).toInt())
                        }
                    }
                }
            }
            // Same as kind 5, but x and y are Dp values rounded to pixels with the density of the
            // measure scope in third.
            6 -> {
                (first as OffsetNode).let { node ->
                    val placeable = second as Placeable
                    val density = third as MeasureScope
                    with(placementScope) {
                        with(density) {
                            if (node.rtlAware) {
                                placeable.placeRelative(node.x.roundToPx(), node.y.roundToPx())
                            } else {
                                placeable.place(node.x.roundToPx(), node.y.roundToPx())
                            }
                        }
                    }
                }
            }
            // Places the child at its left and top padding. The left side is resolved from the
            // layout direction, so a start padding moves to the right edge in right-to-left
            // layouts.
            7 -> {
                val placeable = first as Placeable
                val measureScope = second as MeasureScope
                (third as PaddingValuesModifier).let { node ->
                    val paddingValues = node.paddingValues
                    val layoutDirection = measureScope.layoutDirection
                    with(placementScope) {
                        with(measureScope) {
                            placeable.place(
                                paddingValues.calculateLeftPadding(layoutDirection).roundToPx(),
                                node.paddingValues.calculateTopPadding().roundToPx(),
                            )
                        }
                    }
                }
            }
            else -> {
                (first as RowColumnMeasurementHelper).let { helper ->
                    val result = (second as RowColumnMeasureHelperResult)
                    // Places each child of a row or column slice from the precomputed measure
                    // result.
                    val measureScopeImpl = third as MeasureScope
                    val layoutDirection = measureScopeImpl.layoutDirection

                    // Only children in [startIndex, endIndex) are placed, and mainAxisPositions is
                    // indexed relative to startIndex, so index startIndex reads position 0.
                    for (index in result.startIndex until result.endIndex) {
                        // Every placeable in this range must already have been measured.
                        val placeable = helper.placeables[index]!!
                        val parentData = helper.measurables[index].parentData as? RowColumnParentData
                        // A child's own cross-axis alignment overrides the container's default.
                        val crossAxisAlignment = parentData?.crossAxisAlignment ?: helper.crossAxisAlignment
                        val isHorizontal = helper.orientation == LayoutOrientation.Horizontal
                        // The alignment gets the free cross-axis space. For example, a row 100
                        // high with a child 40 high, centered, gives 60 free and a y of 30.
                        val childCrossAxisPosition = crossAxisAlignment.align(
                            result.crossAxisSize - (if (isHorizontal) placeable.height else placeable.width),
                            if (isHorizontal) LayoutDirection.Ltr else layoutDirection,
                        )
                        with(placementScope) {
                            if (isHorizontal) {
                                // A row uses the main-axis position as x and the cross position as
                                // y; a column swaps them.
                                placeable.place(
                                    result.mainAxisPositions[index - result.startIndex],
                                    childCrossAxisPosition,
                                )
                            } else {
                                placeable.place(
                                    childCrossAxisPosition,
                                    result.mainAxisPositions[index - result.startIndex],
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
