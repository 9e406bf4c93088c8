package app.filter

class AndFilter(
    private val first: Modifier,
    private val second: Modifier
) : Modifier {

    override fun matchesAll(predicate: (Element) -> Boolean): Boolean 
        = first.matchesAll(predicate) && second.matchesAll(predicate)

    /**
     * Folds first and then second, so elements are visited left to right; toString depends on this
     * order.
     */
    override fun <R> fold(initial: R, operation: (R, Element) -> R): R =
        second.fold(
            first.fold(initial, operation),
            operation
        )

    override fun equals(other: Any?): Boolean = other is AndFilter && first == other.first && second == other.second

    /**
     * Order-sensitive like equals: swapping first and second changes the hash.
     */
    override fun hashCode(): Int = first.hashCode() + 31 * second.hashCode()

    override fun toString(): String = "[${fold("", ToStringJoiner)}]"
}
