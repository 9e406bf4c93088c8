/*
 * Holds the settings of an animated size change: an animation spec, an alignment, a size mapping
 * function and a clip flag. It gives them value semantics, so two instances with equal fields
 * compare equal and hash alike.
 */
package app.ui.transition

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.IntSize

class ChangeSize(
    val animationSpec: FiniteAnimationSpec<IntSize>,
    val alignment: Alignment,
    val size: (Any?) -> Any?,
    val clip: Boolean
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChangeSize) return false
        if (alignment != other.alignment) return false
        if (size != other.size) return false
        if (animationSpec != other.animationSpec) return false
        return clip == other.clip
    }

    /**
     * Folds the fields as ((alignment*31 + size)*31 + animationSpec)*31 + clip, using the same
     * four fields as equals so that equal objects hash equally.
     */
    override fun hashCode(): Int {
        var result = alignment.hashCode() * 31
        result = (size.hashCode() + result) * 31
        result = (animationSpec.hashCode() + result) * 31
        return clip.hashCode() + result
    }

    override fun toString(): String {
        return "ChangeSize(alignment=" + alignment + ", size=" + size + ", animationSpec=" + animationSpec + ", clip=" + clip + ")"
    }
}
