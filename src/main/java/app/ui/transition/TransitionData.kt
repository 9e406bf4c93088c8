package app.ui.transition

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
