/*
 * Joins folded elements into one comma-separated string with no leading comma.
 */
package app.filter

import androidx.compose.ui.Modifier.Element

object ToStringJoiner : (String, Element) -> String {
    override fun invoke(acc: String, element: Element): String = if (acc.isEmpty()) "$element" else "$acc, $element"
}
