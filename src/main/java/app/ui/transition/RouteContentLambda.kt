/*
 * Wraps one of three composable calls as a two-argument function of a Composer and an Int:
 * AnimatedVisibility, an IconButton, or RouteCard.routeCard for a route. Each public constructor
 * fixes the kind and packs its arguments into the shared first, second, third and callback slots,
 * and render casts those slots back in the matching order. A slot holding the wrong type fails
 * with ClassCastException at render time.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui.transition

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import app.ui.route.RouteCard
import com.raltadex.app.domain.model.Route
import kotlin.jvm.internal.Lambda

// kind selects which composable this lambda renders; first/second/third hold that composable's arguments
class RouteContentLambda private constructor(
    val kind: Int,
    val first: Any?,
    val enabled: Boolean,
    val second: Any?,
    val third: Any?,
    val callback: Function<*>,
    val modifier: Modifier,
    val changedFlags: Int,
    val changedFlags2: Int,
) : Lambda<Any?>(2), (Any?, Any?) -> Any? {
    /**
     * Stored as kind 2: route in first, distance in second, onClick in third and onDismiss in
     * callback. A null distance is passed through unchanged to the card.
     */
    constructor(
        route: Route,
        enabled: Boolean,
        distance: Double?,
        onClick: () -> Unit,
        onDismiss: () -> Unit,
        modifier: Modifier,
        changedFlags: Int,
        changedFlags2: Int,
    ) : this(2, route, enabled, distance, onClick, onDismiss, modifier, changedFlags, changedFlags2)

    /**
     * Stored as kind 1: onClick goes in first, the colors in second, the interaction source in
     * third and the content in callback.
     */
    constructor(
        onClick: () -> Unit,
        modifier: Modifier,
        enabled: Boolean,
        colors: IconButtonColors,
        interactionSource: MutableInteractionSource,
        content: (Any?, Any?) -> Unit,
        changedFlags: Int,
        changedFlags2: Int,
    ) : this(1, onClick, enabled, colors, interactionSource, content, modifier, changedFlags, changedFlags2)

    /**
     * Stored as kind 0: enterData in first, exitData in second, label in third and content in
     * callback. AnimatedVisibility receives enabled as its visibility flag.
     */
    constructor(
        enabled: Boolean,
        modifier: Modifier,
        enterData: EnterTransition,
        exitData: ExitTransition,
        label: String,
        content: (Any?, Any?, Any?) -> Unit,
        changedFlags: Int,
        changedFlags2: Int,
    ) : this(0, enterData, enabled, exitData, label, content, modifier, changedFlags, changedFlags2)

    @Suppress("UNCHECKED_CAST")
    fun render(composer: Composer, changed: Int) {
        // Sets the lowest bit of the stored flags before updateChangedFlags, and all three
        // branches share the result.
        val changedFlags = updateChangedFlags(this.changedFlags or 1)
        // Any kind other than 0 or 1 falls through to the route card branch.
        when (kind) {
            0 -> (@Composable { AnimatedVisibility(
                enabled,
                modifier,
                first as EnterTransition,
                second as ExitTransition,
                third as String,
                callback as @Composable AnimatedVisibilityScope.() -> Unit,
            ) } as (Composer, Int) -> Unit)(composer, changedFlags)
            1 -> (@Composable { IconButton(
                first as () -> Unit,
                modifier,
                enabled,
                second as IconButtonColors,
                third as MutableInteractionSource,
                callback as @Composable () -> Unit,
            ) } as (Composer, Int) -> Unit)(composer, changedFlags)
            else -> (@Composable { RouteCard.routeCard(
                first as Route,
                enabled,
                second as Double?,
                third as () -> Unit,
                callback as () -> Unit,
                modifier,
            ) } as (Composer, Int) -> Unit)(composer, changedFlags)
        }
    }

    /**
     * p2 must be a Number or the cast throws, and the call always returns Unit.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        render(p1 as Composer, (p2 as Number).toInt())
        return Unit
    }
}
