/*
 * Draws one row of a lazy search list, reading items and payload differently for each mode. Mode 0
 * expects POI items with a POISearchResult payload, and mode 1 expects Bookmark items with an edit
 * callback as payload. Any other mode expects RecentSearch items with a SearchViewModel payload. A
 * mismatch between mode and these types throws a ClassCastException when the row renders. invoke
 * hands off to renderItem, which picks the branch.
 */
package app.ui.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.search.SearchViewModel
import app.ui.compose2.BookmarkItemHelper.BookmarkCard
import app.ui.compose2.BookmarkItemHelper.RecentSearchItem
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
     * Puts onEdit into payload and pins mode to 1, so this constructor always builds a bookmark
     * row.
     */
    constructor(
        items: List<Any>,
        onClick: (Any) -> Unit,
        onEdit: (Any) -> Unit,
    ) : this(items, onEdit, onClick, 1)

    /**
     * Every branch calls renderItem with the same arguments, so the output depends only on the
     * mode check inside renderItem.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        when (mode) {
            0 -> renderItem(
                itemScope,
                index,
            )
            1 -> renderItem(itemScope, index)
            else -> renderItem(itemScope, index)
        }
    }

    @Composable
    private fun renderItem(itemScope: LazyItemScope, index: Int) {
        when (mode) {
            0 -> {
                val poi = items[index] as POI
                // Ranks are one-based, so index 0 is shown as "1.".
                val rank = index + 1
                PoiResultRow(rank, poi) { onClick(poi) }
                val result = payload as POISearchResult
                // The divider check uses rankedPOIs rather than items, so the two lists must stay
                // in step. With three ranked POIs, lastIndex is 2: rows 0 and 1 get a divider and
                // row 2 does not.
                val lastIndex = result.rankedPOIs.lastIndex
                if (index < lastIndex) {
                    HorizontalDivider(
                        modifier = Modifier.padding(horizontal = 16.dp),
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.2f),
                    )
                }
            }
            1 -> {
                val bookmark = items[index] as Bookmark
                // At runtime the cast only checks that payload is a one-argument function; the
                // parameter type is never verified.
                @Suppress("UNCHECKED_CAST")
                val onEdit = payload as (Any) -> Unit
                BookmarkCard(
                    bookmark = bookmark,
                    onClick = { onClick(bookmark) },
                    onEdit = { onEdit(bookmark) },
                )
            }
            else -> {
                val recentSearch = items[index] as RecentSearch
                val viewModel = payload as SearchViewModel
                // Selecting a search passes onClick on to the view model, which decides when to
                // call it. Deleting is also handled by the view model.
                RecentSearchItem(
                    search = recentSearch,
                    onClick = { viewModel.onRecentSearchSelected(recentSearch, onClick) },
                    onDelete = { viewModel.deleteRecentSearch(recentSearch) },
                )
                // Unlike POI rows, every recent-search row gets a divider, including the last one.
                HorizontalDivider(
                    modifier = Modifier
                        .padding(start = 56.dp),
                    color = MaterialTheme.colorScheme.outlineVariant,
                )
            }
        }
    }
}

/** A POI result row: its [rank] and name over its rating and detour; a tap calls [onClick]. */
@Composable
fun PoiResultRow(rank: Int, poi: POI, onClick: () -> Unit) {
    // clickable comes before padding, so the tap area also covers the padded margin.
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 12.dp)) {
        Text("$rank. ${poi.name}", fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyMedium)
        // The rating and detour texts come from the POI's own formatters, joined by a middle dot
        // and dimmed to 60% alpha.
        Text(
            "${poi.formattedRating()} · ${poi.formattedDetour()}",
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
            style = MaterialTheme.typography.bodySmall
        )
    }
}
