/*
 * Defers a composable call by capturing a receiver, five arguments and change flags, and is
 * invoked as a two-argument function of a Composer and an Int. Kind 0 renders an
 * AnimatedVisibility on a Transition receiver, and every other kind forwards the five arguments to
 * a stored ComposableLambda. The Int handed to invoke must be a Number, and the flags passed on
 * are derived from the stored changedFlags with the lowest bit set.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui.transition

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.Transition
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import kotlin.jvm.internal.Lambda

class ComposableCallLambda(
    val receiver: Any?,
    val arg1: Any?,
    val arg2: Any?,
    val arg3: Any?,
    val arg4: Any?,
    val arg5: Any?,
    val changedFlags: Int,
    val kind: Int,
) : Lambda<Any?>(2), (Any?, Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    fun render(composer: Composer, changed: Int) {
        when (kind) {
            0 -> (@Composable { (receiver as Transition<Any?>).AnimatedVisibility(
                arg1 as (Any?) -> Boolean,
                arg2 as Modifier,
                arg3 as EnterTransition,
                arg4 as ExitTransition,
                arg5 as @Composable AnimatedVisibilityScope.() -> Unit,
            ) } as (Composer, Int) -> Unit)(composer, updateChangedFlags(changedFlags or 1))
            else -> {
                // Sets the lowest bit after updateChangedFlags, while kind 0 sets it before; a
                // receiver that is not a ComposableLambda throws ClassCastException here.
                val changedFlags = updateChangedFlags(this.changedFlags) or 1
                (receiver as ComposableLambda).invoke(arg1, arg2, arg3, arg4, arg5, composer, changedFlags)
            }
        }
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        render(p1 as Composer, (p2 as Number).toInt())
        return Unit
    }
}
