/*
 * Draws the search screen: a query field, a loading bar, an optional error line, and below them
 * either the prediction list or the saved and recent places. Every value is read from State
 * objects passed in. Typing goes to viewModel.onQueryChange, and the query that comes back in
 * uiState decides on recomposition which lower area is shown. The prediction, bookmark and recent
 * place paths are all handed onPlaceSelected, and the recent list is cleared through the view
 * model.
 */
package app.search

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import app.ui.compose.SearchListItemRenderer
import app.ui.compose2.BookmarkItemHelper.SearchField
import app.ui.compose2.BookmarkItemHelper.RecentSection
import app.ui.compose2.BookmarkItemHelper.SearchResultsList
import app.ui.compose2.BookmarkItemHelper.WhereToGoHeader
import com.raltadex.app.domain.model.Bookmark
import com.raltadex.app.domain.model.PlaceResult
import com.raltadex.app.domain.model.RecentSearch

class SearchScreenContent(
    private val viewModel: SearchViewModel,
    private val onBack: () -> Unit,
    private val focusRequester: FocusRequester,
    private val uiState: State<SearchUiState>,
    private val targetLabel: State<String?>,
    private val onPlaceSelected: (PlaceResult) -> Unit,
    private val bookmarks: State<List<Bookmark>>,
    private val editingBookmark: MutableState<Bookmark?>,
    private val showAddSheet: MutableState<Boolean>,
    private val recentPlaces: State<List<RecentSearch>>
) {
    @Composable
    operator fun invoke() {
        Column(Modifier.fillMaxSize()) {
            // With targetLabel "Home" the label reads Search address for "Home"; with null it
            // falls back to Where to?.
            val label =
                if (targetLabel.value != null) "Search address for \"${targetLabel.value}\"" else "Where to?"
            SearchField(
                uiState.value.query,
                label,
                { viewModel.onQueryChange(it) },
                onBack,
                focusRequester
            )
            // The bar animates in and out with isLoading instead of appearing abruptly.
            AnimatedVisibility(visible = uiState.value.isLoading) {
                LinearProgressIndicator(
                    Modifier.fillMaxWidth()
                )
            }
            // The error line takes up space only while errorMessage is non-null.
            uiState.value.errorMessage?.let {
                Text(
                    it,
                    Modifier.padding(
                        horizontal = 16.dp,
                        vertical = 4.dp
                    ),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // isBlank treats a query of only spaces like an empty one, so a query of "  " still
            // shows saved and recent places.
            val showPredictions = !uiState.value.query.isBlank()
            if (showPredictions) {
                SearchResultsList(
                    uiState.value.predictions,
                    targetLabel.value,
                    PredictionSelectLambda(viewModel, onPlaceSelected)
                )
            } else {
                // imePadding keeps the last rows above the keyboard, and the 24dp bottom padding
                // leaves room after the final row.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .imePadding(),
                    contentPadding = PaddingValues(bottom = 24.dp)
                ) {
                    savedPlacesSection(
                        bookmarks,
                        viewModel,
                        onPlaceSelected,
                        editingBookmark,
                        showAddSheet,
                        recentPlaces
                    )
                }
            }
        }
    }
}

/**
 * The saved places row, then the recent searches under a header with "Clear all", or the
 * "Where would you like to go?" prompt while there are none.
 */
fun LazyListScope.savedPlacesSection(
    bookmarks: State<List<Bookmark>>,
    viewModel: SearchViewModel,
    onPlaceSelected: (PlaceResult) -> Unit,
    editingBookmark: MutableState<Bookmark?>,
    showAddSheet: MutableState<Boolean>,
    recentPlaces: State<List<RecentSearch>>
) {
    // The saved places row is always the first item, even when there are no bookmarks.
    item { SavedPlacesItemLambda(bookmarks, viewModel, onPlaceSelected, editingBookmark, showAddSheet)(this) }
    val recent = recentPlaces.value
    // Returning here skips the Clear all header, so it appears only when there is something to
    // clear.
    if (recent.isEmpty()) {
        item { WhereToGoHeader() }
        return
    }
    item { RecentSection(onClear = { viewModel.clearRecentSearches() }) }
    // The renderer's callback value is cast to PlaceResult before it reaches onPlaceSelected.
    val rows = SearchListItemRenderer(recent, viewModel, { onPlaceSelected(it as PlaceResult) }, 2)
    // Keying rows by recent search id keeps each row's state with its entry when the list changes,
    // and Compose requires these keys to be unique.
    items(recent.size, key = { recent[it].id }) { rows(this, it) }
}
