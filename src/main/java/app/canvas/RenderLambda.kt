@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.canvas

import androidx.activity.BackEventCompat
import androidx.activity.compose.BackHandler
import androidx.activity.compose.PredictiveBackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import kotlinx.coroutines.flow.Flow
import kotlin.jvm.internal.Lambda

// Restart lambda for two composables that take an enabled flag and a block;
// kind picks which one is called again.
class RenderLambda(
    val enabled: Boolean,
    val block: Function<*>,
    val changedFlags: Int,
    val flags: Int,
    val kind: Int,
) : Lambda<Any?>(2), Function2<Any?, Any?, Any?> {
    /**
     * The changed argument is ignored. The stored changedFlags is passed on with its lowest bit set; for
     * kinds other than 0 it also goes through updateChangedFlags.
     */
    fun render(composer: Composer, changed: Int): Unit {
        when (kind) {
            0 -> (@Composable { BackHandler(
                enabled,
                (block as () -> Unit),
            ) } as (Composer, Int) -> Unit)(composer, changedFlags or 1)
            else -> (@Composable { PredictiveBackHandler(
                enabled,
                (block as suspend (Flow<BackEventCompat>) -> Unit),
            ) } as (Composer, Int) -> Unit)(composer, updateChangedFlags(changedFlags or 1))
        }
    }
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // p2 must be a Number. Only its Int value is passed, and it is unused.
        render(p1 as Composer, (p2 as Number).toInt())
        return Unit
    }
}
