package app.ui.transition

import androidx.compose.animation.a_2
import app.animation.FiniteAnimationSpec
import app.animation.TransitionSegment
import kotlin.jvm.internal.Lambda

/**
 * Kind 0 picks the alpha spec and kind 2 the scale spec; kind 1 gives the alpha target value and
 * other kinds the scale value.
 */
class TransitionSpecSelector constructor(
    val enterData: EnterTransitionData,
    val exitData: ExitTransitionData,
    val kind: Int,
) : Lambda<Any?>(1), (Any?) -> Any? {
    /**
     * Kinds 0 and 2 expect a TransitionSegment, all others an EnterExitState.
     */
    override fun invoke(x: Any?): Any? {
        return if (kind == 0 || kind == 2) {
            specFor(x as TransitionSegment)
        } else {
            valueFor(x as EnterExitState)
        }
    }

    fun valueFor(state: EnterExitState): Float {
        var value = 1f
        if (kind == 1) {
            // Ordinal 1 keeps 1f, and a missing alpha or scale also leaves 1f; an ordinal above 2
            // throws.
            when (state.ordinal) {
                0 -> enterData.transitions.alpha?.let { value = it.alpha }
                1 -> Unit
                2 -> exitData.transitions.alpha?.let { value = it.alpha }
                else -> throw NoWhenBranchMatchedException()
            }
        } else {
            when (state.ordinal) {
                0 -> enterData.transitions.scale?.let { value = it.scale }
                1 -> Unit
                2 -> exitData.transitions.scale?.let { value = it.scale }
                else -> throw NoWhenBranchMatchedException()
            }
        }
        return value
    }

    fun specFor(segment: TransitionSegment): FiniteAnimationSpec {
        // Used when the segment is neither enter nor exit, or when the matching data has no spec.
        val defaultSpec = a_2.b
        return if (segment.isTransition(EnterExitState.PreEnter, EnterExitState.Visible)) {
            // Only kind 2 takes the scale branch here, since invoke sends only kinds 0 and 2 to
            // specFor.
            val spec = if (kind == 0) enterData.transitions.alpha?.animationSpec else enterData.transitions.scale?.animationSpec
            spec ?: defaultSpec
        } else {
            return if (segment.isTransition(EnterExitState.Visible, EnterExitState.PostExit)) {
                val spec = if (kind == 0) exitData.transitions.alpha?.animationSpec else exitData.transitions.scale?.animationSpec
                spec ?: defaultSpec
            } else {
                defaultSpec
            }
        }
    }
}
