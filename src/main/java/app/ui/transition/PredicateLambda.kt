package app.ui.transition

import app.animation.StateHolderWrapper
import app.collections.DefaultModifier
import app.ui.layout.Measurable
import app.ui.layout.MeasureScope
import app.unit.Constraints
import app.util.PackedIntsKt
import kotlin.jvm.internal.Lambda

/**
 * Measure lambda that reports the child's own size, except during lookahead when the predicate
 * rejects the current state.
 */
class PredicateLambda constructor(
    val predicate: (Any?) -> Boolean,
    val stateHolder: StateHolderWrapper,
) : Lambda<Any?>(3), (MeasureScope, Any?, Any?) -> Any? {
    override fun invoke(scope: MeasureScope, measurable: Any?, constraints: Any?): Any? {
        // The child is measured in both cases, so a rejected state changes only the reported size.
        val placeable = (measurable as Measurable).measure((constraints as Constraints).value)
        // while looking ahead, a rejected state reports a zero size
        val pair = if (scope.isLookahead()) {
            val value = stateHolder.state.value
            if (!predicate(value)) 0L else PackedIntsKt.pack(placeable.width, placeable.height)
        } else {
            PackedIntsKt.pack(placeable.width, placeable.height)
        }
        // Width is the high 32 bits and height the low 32; packing 300 and 40 gives back width 300
        // and height 40.
        val width = (pair shr 32).toInt()
        val height = (pair and 0xFFFFFFFFL).toInt()
        return scope.layout(width, height, DefaultModifier.empty, PlacementLambda(placeable, 1))
    }
}
