package app.search

import androidx.compose.runtime.Composable
import com.raltadex.app.domain.model.PlacePrediction
import components.PredictionList

// Renders the prediction list again when its scope recomposes
class SearchResultsLambda(
    private val predictions: List<PlacePrediction>,
    private val query: String?,
    private val onSelect: (PlacePrediction) -> Unit
) {
    /**
     * predictions and query are fixed when this is built. Newer results need a new instance.
     */
    @Composable
    fun renderResults() {
        PredictionList(
            predictions,
            query,
            onSelect
        )
    }
}
