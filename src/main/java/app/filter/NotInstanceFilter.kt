@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.filter

import androidx.compose.ui.ComposedModifier
import androidx.compose.ui.Modifier.Element

object NotInstanceFilter : (Element) -> Boolean {
    /**
     * Rejects ComposedModifier and its subtypes; every other element passes.
     */
    override fun invoke(element: Element): Boolean = element !is ComposedModifier
}
