package app.filter

object NotInstanceFilter : (Element) -> Boolean {
    /**
     * Rejects ExcludedElement and its subtypes; every other element passes.
     */
    override fun invoke(element: Element): Boolean = element !is ExcludedElement
}
