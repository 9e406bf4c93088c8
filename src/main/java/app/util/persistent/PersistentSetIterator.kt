@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.util.persistent

import androidx.compose.runtime.external.kotlinx.collections.immutable.PersistentMap
import androidx.compose.runtime.external.kotlinx.collections.immutable.implementations.persistentOrderedSet.Links

import java.util.ConcurrentModificationException

/**
 * Follows a linked chain: nextElement holds the element to return, and that element's Links entry in map
 * gives the one after it.
 */
internal class PersistentSetIterator<E>(
    private var nextElement: Any?,
    map: PersistentMap<E, Links>
) : Iterator<E> {

    private val map: Map<E, Links> = map

    var index = 0
        private set

    override fun hasNext(): Boolean {
        // Stops after map.size elements rather than at a null link, so the chain must be exactly
        // as long as the map.
        return index < map.size
    }

    override fun next(): E {
        if (!hasNext()) {
            throw NoSuchElementException()
        }
        val element = this.nextElement as E
        index++
        val links = map[element] ?: throw ConcurrentModificationException("Hash code of an element (" + element + ") has changed after it was added to the persistent set.")
        this.nextElement = links.next
        return element
    }
}
