/*
 * Bundles a prediction list, its query text and a tap callback, so SearchResultsList can later be
 * drawn from one object.
 */
package app.search

import androidx.compose.runtime.Composable
import app.ui.compose2.BookmarkItemHelper.SearchResultsList
import com.raltadex.app.domain.model.PlacePrediction

// Renders the prediction list again when its scope recomposes
class SearchResultsLambda(
    private val predictions: List<PlacePrediction>,
    private val query: String?,
    private val onSelect: (PlacePrediction) -> Unit
) {
    @Composable
    fun renderResults() {
        SearchResultsList(
            predictions,
            query,
            onSelect
        )
    }
}
