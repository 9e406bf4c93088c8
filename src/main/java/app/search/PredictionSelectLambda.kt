/*
 * These adapters start a place selection from a tap. Each wraps the view model and a result
 * callback and launches the selection work as a coroutine in viewModelScope. The work therefore
 * continues after the tap handler returns and is cancelled when the view model is cleared.
 */
package app.search

import androidx.lifecycle.viewModelScope
import com.raltadex.app.domain.model.Bookmark
import com.raltadex.app.domain.model.PlacePrediction
import com.raltadex.app.domain.model.PlaceResult
import kotlinx.coroutines.launch

class PredictionSelectLambda(
    private val viewModel: SearchViewModel,
    private val onResult: (PlaceResult) -> Unit
) : (PlacePrediction) -> Unit {
    override fun invoke(prediction: PlacePrediction) {
        viewModel.viewModelScope.launch(block = PlaceSelectedLambda(viewModel, prediction, onResult))
    }
}

class BookmarkSelectLambda(
    private val viewModel: SearchViewModel,
    private val onResult: (PlaceResult) -> Unit
) : (Bookmark) -> Unit {
    override fun invoke(bookmark: Bookmark) {
        // A bookmark is converted to a PlaceResult before the launch, whereas a prediction is
        // passed on unchanged.
        val result = bookmark.toPlaceResult()
        viewModel.viewModelScope.launch(block = SelectPlaceLambda(viewModel, result, onResult))
    }
}
