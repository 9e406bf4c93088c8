@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE", "EXPOSED_PROPERTY_TYPE")

package app.ui.transition

import androidx.compose.animation.Fade as Y_2
import androidx.compose.animation.Scale as c0_2
import androidx.compose.animation.Slide as f0_2
import app.ui.transition.ChangeSize as L_2

/**
 * Every field has a default: effects null, hold false, effectsMap empty.
 */
data class TransitionData(
    val fade: Y_2? = null,
    val slide: f0_2? = null,
    val changeSize: L_2? = null,
    val scale: c0_2? = null,
    val hold: Boolean = false,
    val effectsMap: Map<String, Any?> = emptyMap()
)
