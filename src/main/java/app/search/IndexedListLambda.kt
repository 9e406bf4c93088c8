/*
 * Maps a list index to selector applied to that item.
 */
package app.search

class IndexedListLambda(
    private val selector: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = selector(items[index])
}
