package app.ui.compose

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.bookmarks.SearchDropdownItemHelper
import app.bookmarks.SearchListItems
import app.navigation.ui.LocalAppColors
import app.search.SearchViewModel
import app.ui.list.ListItemState
import com.raltadex.app.domain.model.Bookmark
import com.raltadex.app.domain.model.POI
import com.raltadex.app.domain.model.POISearchResult
import com.raltadex.app.domain.model.RecentSearch

/**
 * Renders one list row. [mode] 0 shows POI results, 1 bookmarks, any other value recent searches.
 */
class SearchListItemRenderer(
    val items: List<Any>,
    val payload: Any,
    val onClick: (Any) -> Unit,
    val mode: Int,
) {
    /**
     * Puts onDelete into payload and pins mode to 1, so this constructor always builds a bookmark
     * row.
     */
    constructor(
        items: List<Any>,
        onClick: (Any) -> Unit,
        onDelete: (Any) -> Unit,
    ) : this(items, onDelete, onClick, 1)

    @Composable
    operator fun invoke(item: ListItemState, index: Int) {
        // Every branch hands off to renderItem, which switches on mode again.
        when (mode) {
            0 -> renderItem(
                item,
                index,
            )
            1 -> renderItem(item, index)
            else -> renderItem(item, index)
        }
    }

    @Composable
    private fun renderItem(item: ListItemState, index: Int) {
        when (mode) {
            0 -> {
                // The item type must match mode, or this cast throws ClassCastException.
                val poi = items[index] as POI
                // One-based position shown on the row; index 0 shows 1.
                val k = index + 1
                createPoiSearchPoiItem(k, poi) { onClick(poi) }
                val result = payload as POISearchResult
                val lastIndex = result.rankedPOIs.lastIndex
                // Divider only between POI rows, never after the last ranked POI. This assumes
                // items lines up with rankedPOIs.
                if (index < lastIndex) {
                    HorizontalDivider(
                        modifier = Modifier.padding(horizontal = 16.dp),
                        color = LocalAppColors.current.color.copy(alpha = 0.2f),
                    )
                }
            }
            1 -> {
                val bookmark = items[index] as Bookmark
                @Suppress("UNCHECKED_CAST")
                val onDelete = payload as (Any) -> Unit
                SearchListItems(
                    bookmark = bookmark,
                    onNavigateTo = { onClick(bookmark) },
                    onDeleteBookmark = { onDelete(bookmark) },
                )
            }
            else -> {
                val recentSearch = items[index] as RecentSearch
                // For recent searches, payload must be the SearchViewModel that handles selection
                // and deletion.
                val results = payload as SearchViewModel
                SearchDropdownItemHelper(
                    search = recentSearch,
                    onClick = { results.onRecentSearchSelected(recentSearch, onClick) },
                    onDelete = { results.deleteRecentSearch(recentSearch) },
                )
                // Unlike POI rows, every recent search gets a divider, including the last one.
                HorizontalDivider(
                    modifier = Modifier
                        .padding(start = 56.dp),
                    color = LocalAppColors.current.dividerColor,
                )
            }
        }
    }
}
