package app.voice

import U1.G0
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import app.navigation.ui2.NavigationInstructionIcon

class OverlayContentLambda(
    private val state:        VoiceState,
    private val visible:      Boolean,
    private val modifier:     Modifier,
    private val changedFlags: Int,
    private val defaultFlags: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // The changed argument is ignored; changedFlags is sent with its lowest bit set.
        NavigationInstructionIcon(state, visible, modifier, composer, G0(changedFlags or 1), defaultFlags)
    }
}
