/*
 * Runs one of two layout-node callbacks chosen by kind. Kind 0 places a Placeable with a
 * graphics-layer block at the sum of two packed offsets, and any other kind draws the node's
 * content and then a GraphicsLayer over it.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui.transition

import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.Placeable.PlacementScope
import androidx.compose.ui.node.LayoutNodeDrawScope
import kotlin.jvm.internal.Lambda

class TransitionRunLambda constructor(
    val from: Any?,
    val target: Long,
    val to: Long,
    val layerBlock: Any?,
    val kind: Int,
) : Lambda<Any?>(1), (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        if (kind == 0) {
            val scope = p1 as PlacementScope
            val placeable = from as Placeable
            // Each offset packs x in the high 32 bits and y in the low 32, so target (10, 20) plus
            // to (5, -3) places at (15, 17).
            val x = (target shr 32).toInt() + (to shr 32).toInt()
            val y = (target and 0xFFFFFFFFL).toInt() + (to and 0xFFFFFFFFL).toInt()

            @Suppress("UNCHECKED_CAST")
            with(scope) { placeable.placeWithLayer(x, y, 0f, layerBlock as GraphicsLayerScope.() -> Unit) }
        } else {
            val scope = (p1 as LayoutNodeDrawScope) as ContentDrawScope
            scope.drawContent()
            scope.drawLayer(from as GraphicsLayer)
        }
        return Unit
    }
}
