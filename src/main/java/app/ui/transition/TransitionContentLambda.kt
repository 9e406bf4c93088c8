/*
 * Wraps either an AnimatedVisibility inside a RowScope or ColumnScope, or a Material3 Slider
 * driven by a SliderState, as a two-argument function of a Composer and an Int. The two public
 * constructors pack their arguments into generic enterData, exitData, label and content slots plus
 * a source receiver, and render casts them back according to kind. For kinds 0 and 1, source
 * supplies the scope receiver; otherwise it is the slider state. Flags handed to the composable
 * come from the stored changedFlags with the lowest bit set.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package app.ui.transition

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderColors
import androidx.compose.material3.SliderState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import kotlin.jvm.internal.Lambda

/**
 * For the slider, enterData holds the colors and exitData the interaction source, so the slot
 * names fit only the visibility kinds.
 */
class TransitionContentLambda private constructor(
    val kind: Int,
    val enabled: Boolean,
    val modifier: Modifier,
    val enterData: Any?,
    val exitData: Any?,
    val label: Any?,
    val content: (Any?, Any?, Any?) -> Unit,
    val changedFlags: Int,
    val changedFlags2: Int,
    val source: Any?,
) : Lambda<Any?>(2), (Any?, Any?) -> Any? {
    /**
     * Stored as kind 2 with track in the label slot and thumb in the content
     * slot; render passes content before label, so scopedLayout gets them in the original order.
     */
    constructor(
        source: SliderState,
        modifier: Modifier,
        enabled: Boolean,
        colors: SliderColors,
        interactionSource: MutableInteractionSource,
        thumb: (Any?, Any?, Any?) -> Unit,
        track: (Any?, Any?, Any?) -> Unit,
        changedFlags: Int,
        changedFlags2: Int,
    ) : this(2, enabled, modifier, colors, interactionSource, track, thumb, changedFlags, changedFlags2, source)

    /**
     * Kind must be 0 or 1 here, since any other kind makes render cast enterData to SliderColors.
     */
    constructor(
        source: Any?,
        enabled: Boolean,
        modifier: Modifier,
        enterData: EnterTransition,
        exitData: ExitTransition,
        label: String,
        content: (Any?, Any?, Any?) -> Unit,
        changedFlags: Int,
        changedFlags2: Int,
        kind: Int,
    ) : this(kind, enabled, modifier, enterData, exitData, label, content, changedFlags, changedFlags2, source)

    /**
     * enabled serves as the visibility flag for kinds 0 and 1 and as the slider's enabled flag
     * otherwise.
     */
    @Suppress("UNCHECKED_CAST")
    fun render(composer: Composer, changed: Int) {
        val changedFlags = updateChangedFlags(this.changedFlags or 1)
        // Any kind other than 0 or 1, not only 2, takes the slider branch.
        when (kind) {
            // Kind 0 needs source to be a RowScope and kind 1 a ColumnScope; a mismatched source
            // fails the cast when rendered, not when constructed.
            0 -> (@Composable { (source as RowScope).AnimatedVisibility(
                enabled,
                modifier,
                enterData as EnterTransition,
                exitData as ExitTransition,
                label as String,
                content as @Composable AnimatedVisibilityScope.() -> Unit,
            ) } as (Composer, Int) -> Unit)(composer, changedFlags)
            1 -> (@Composable { (source as ColumnScope).AnimatedVisibility(
                enabled,
                modifier,
                enterData as EnterTransition,
                exitData as ExitTransition,
                label as String,
                content as @Composable AnimatedVisibilityScope.() -> Unit,
            ) } as (Composer, Int) -> Unit)(composer, changedFlags)
            else -> (@Composable { Slider(
                source as SliderState,
                modifier,
                enabled,
                enterData as SliderColors,
                exitData as MutableInteractionSource,
                content as @Composable (SliderState) -> Unit,
                label as @Composable (SliderState) -> Unit,
            ) } as (Composer, Int) -> Unit)(composer, changedFlags)
        }
    }

    /**
     * p2 must be a Number or the cast throws, and the result is always Unit.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        render(p1 as Composer, (p2 as Number).toInt())
        return Unit
    }
}
