/*
 * Packages a VoiceStatusCard call, with a fixed voice state, visibility and modifier, as a plain
 * function of a Composer and changed flags that callers invoke directly.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.voice

import androidx.compose.runtime.Composable
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import app.navigation.ui2.VoiceStatusCard

class OverlayContentLambda(
    private val state:        VoiceState,
    private val visible:      Boolean,
    private val modifier:     Modifier,
    private val changedFlags: Int,
    private val defaultFlags: Int,
) : (Composer, Int) -> Unit {
    /**
     * Ignores changed and passes the stored changedFlags with its lowest bit forced on.
     */
    override fun invoke(composer: Composer, changed: Int) {
        (@Composable { VoiceStatusCard(state, visible, modifier) } as (Composer, Int) -> Unit)(composer, updateChangedFlags(changedFlags or 1))
    }
}
