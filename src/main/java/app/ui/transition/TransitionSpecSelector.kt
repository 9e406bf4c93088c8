/*
 * Supplies per-state settings for an enter/exit animation. Kinds 0 and 2 return the animation spec
 * for a transition segment, and the other kinds return the target float for an EnterExitState.
 * Kinds 0 and 1 read the fade settings of the given EnterTransition and ExitTransition, while kind
 * 2 and every other kind read their scale settings.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui.transition

import androidx.compose.animation.EnterExitState
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.spring
import kotlin.jvm.internal.Lambda

class TransitionSpecSelector constructor(
    val enter: EnterTransition,
    val exit: ExitTransition,
    val kind: Int,
) : Lambda<Any?>(1), (Any?) -> Any? {
    override fun invoke(x: Any?): Any? {
        return if (kind == 0 || kind == 2) {
            specFor(x as Transition.Segment<EnterExitState>)
        } else {
            valueFor(x as EnterExitState)
        }
    }

    /**
     * Starts at 1, which is kept for Visible and whenever the relevant fade or scale is absent.
     * For example, an enter fade with alpha 0 gives 0 for PreEnter and 1 for Visible.
     */
    fun valueFor(state: EnterExitState): Float {
        var value = 1f
        if (kind == 1) {
            when (state.ordinal) {
                0 -> enter.data.fade?.let { value = it.alpha }
                1 -> Unit
                2 -> exit.data.fade?.let { value = it.alpha }
                else -> throw NoWhenBranchMatchedException()
            }
        } else {
            when (state.ordinal) {
                0 -> enter.data.scale?.let { value = it.scale }
                1 -> Unit
                2 -> exit.data.scale?.let { value = it.scale }
                else -> throw NoWhenBranchMatchedException()
            }
        }
        return value
    }

    fun specFor(segment: Transition.Segment<EnterExitState>): FiniteAnimationSpec<Float> {
        // Entering uses the enter spec and exiting uses the exit spec. Any other segment, or a
        // missing spec, falls back to a medium-low stiffness spring.
        val defaultSpec = spring<Float>(stiffness = Spring.StiffnessMediumLow)
        return if (with(segment) { EnterExitState.PreEnter isTransitioningTo EnterExitState.Visible }) {
            val spec = if (kind == 0) enter.data.fade?.animationSpec else enter.data.scale?.animationSpec
            spec ?: defaultSpec
        } else {
            return if (with(segment) { EnterExitState.Visible isTransitioningTo EnterExitState.PostExit }) {
                val spec = if (kind == 0) exit.data.fade?.animationSpec else exit.data.scale?.animationSpec
                spec ?: defaultSpec
            } else {
                defaultSpec
            }
        }
    }
}
