package app.search

import com.raltadex.app.domain.model.Bookmark
import com.raltadex.app.domain.model.RecentSearch
import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

/**
 * Selector functions that map saved place and recent search entries to their ids,
 * plus a no-op action.
 */
class PlaceIdSelector(private val variant: Int) : Lambda<Any?>(1), Function1<Any, Any?> {

    /**
     * Variants 1 and 3 cast p1 and throw ClassCastException for any other type. Variant 0 returns
     * Unit rather than null, and every other variant returns null.
     */
    override fun invoke(p1: Any): Any? {
        return when (variant) {
            0 -> Unit  // NoOpSetter: does nothing
            1 -> (p1 as Bookmark).id  // BookmarkIdSelector
            2 -> null  // FallbackSelector: no id to extract
            3 -> (p1 as RecentSearch).id  // RecentSearchIdSelector
            4 -> null  // NullSelector: always null
            else -> null
        }
    }

    companion object {
        val NoOpSetter = PlaceIdSelector(0)
        val BookmarkIdSelector = PlaceIdSelector(1)
        val FallbackSelector = PlaceIdSelector(2)
        val RecentSearchIdSelector = PlaceIdSelector(3)
        val NullSelector = PlaceIdSelector(4)
    }
}
