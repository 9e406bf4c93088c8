/*
 * Chains two modifiers as one: all passes only when both halves pass, folding covers first then
 * second, and toString lists the elements comma-joined in brackets.
 */
package app.filter

import androidx.compose.ui.Modifier
import androidx.compose.ui.Modifier.Element

abstract class AndFilter(
    private val first: Modifier,
    private val second: Modifier
) : Modifier {

    override fun all(predicate: (Element) -> Boolean): Boolean 
        = first.all(predicate) && second.all(predicate)

    /**
     * The first half's fold result seeds the second half's fold, which keeps element order.
     */
    override fun <R> foldIn(initial: R, operation: (R, Element) -> R): R =
        second.foldIn(
            first.foldIn(initial, operation),
            operation
        )

    override fun equals(other: Any?): Boolean = other is AndFilter && first == other.first && second == other.second

    override fun hashCode(): Int = first.hashCode() + 31 * second.hashCode()

    override fun toString(): String = "[${foldIn("", ToStringJoiner)}]"
}
