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
        val onPlaceResult = { place: PlaceResult -> onResult(place) }
        // The lookup runs in viewModelScope. If the view model is cleared first, it is cancelled
        // and onResult never runs.
        viewModel.viewModelScope.launch(block = PlaceSelectedLambda(viewModel, prediction, onPlaceResult))
    }
}

class BookmarkSelectLambda(
    private val viewModel: SearchViewModel,
    private val onResult: (PlaceResult) -> Unit
) : (Bookmark) -> Unit {
    override fun invoke(bookmark: Bookmark) {
        // The bookmark is converted up front so it goes through the same path as other place
        // results.
        val result = bookmark.toPlaceResult()
        val onPlaceResult = { place: PlaceResult -> onResult(place) }
        viewModel.viewModelScope.launch(block = SelectPlaceLambda(viewModel, result, onPlaceResult))
    }
}
