/*
 * Measures a child with the given constraints and lays it out at its own size at the origin.
 * During lookahead, the reported size instead depends on whether a predicate accepts the
 * transition's target state.
 */
package app.ui.transition

import androidx.compose.animation.core.Transition
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.util.packInts
import kotlin.jvm.internal.Lambda

class PredicateLambda constructor(
    val predicate: (Any?) -> Boolean,
    val transition: Transition<Any?>,
) : Lambda<Any?>(3), (MeasureScope, Any?, Any?) -> Any? {
    override fun invoke(scope: MeasureScope, measurable: Any?, constraints: Any?): Any? {
        val placeable = (measurable as Measurable).measure(constraints as Constraints)
        // while looking ahead, a rejected state reports a zero size
        val packedSize = if (scope.isLookingAhead) {
            if (!predicate(transition.targetState)) 0L else packInts(placeable.width, placeable.height)
        } else {
            packInts(placeable.width, placeable.height)
        }
        // Width comes from the high 32 bits and height from the low 32, so a rejected state
        // unpacks to 0x0 while the child is still placed at (0, 0).
        val width = (packedSize shr 32).toInt()
        val height = (packedSize and 0xFFFFFFFFL).toInt()
        return scope.layout(width, height, emptyMap()) { placeable.place(0, 0) }
    }
}
