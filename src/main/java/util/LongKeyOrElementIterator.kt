/*
 * Iterates longs from either a LongArray's elements or a LongSparseArray's keys. The typeCode set
 * by the constructor decides which cast each call uses.
 */
package util

import android.util.LongSparseArray

class LongKeyOrElementIterator : LongIterator {
    val collection: Any?
    var index: Int = 0
    val typeCode: Int

    // Constructor for LongArray source, iterating its elements
    constructor(array: LongArray) {
        this.typeCode = 1
        this.collection = array
    }

    // Constructor for LongSparseArray source, iterating its keys
    constructor(array: LongSparseArray<*>) {
        this.typeCode = 0
        this.collection = array
    }

    override fun hasNext(): Boolean {
        val size = when (typeCode) {
            0 -> (collection as LongSparseArray<*>).size()
            else -> (collection as LongArray).size
        }
        // The size is read on every call, so the end follows the source's current size.
        return index < size
    }

    override fun nextLong(): Long {
        val result = when (typeCode) {
            0 -> (collection as LongSparseArray<*>).keyAt(index++)
            else -> {
                try {
                    (collection as LongArray)[index++]
                } catch (e: ArrayIndexOutOfBoundsException) {
                    // Undoing the increment leaves index at the end, so later calls past the end
                    // keep failing the same way.
                    index--
                    throw NoSuchElementException(e.message)
                }
            }
        }
        return result
    }
}
