package app.search

import android.util.Log
import com.raltadex.app.domain.model.PlacePrediction
import com.raltadex.app.domain.model.PlaceResult
import kotlinx.coroutines.CoroutineScope

class PlaceSelectedLambda(
    private val viewModel: SearchViewModel,
    private val prediction: PlacePrediction,
    private val onResult: (PlaceResult) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope): Unit {
        // Fetch full details for the selected prediction
        viewModel.uiState.value = viewModel.uiState.value.copy(isLoading = true)
        val details =
            viewModel.routeRepository.getPlaceDetails(prediction.placeId)
        // A failed lookup clears the spinner and shows a retryable message; nothing is saved and
        // onResult is not called.
        val error = details.exceptionOrNull()
        if (error != null) {
            Log.e("SearchViewModel", "Place details error", error)
            viewModel.uiState.value =
                viewModel.uiState.value.copy(
                    isLoading = false,
                    errorMessage = "Couldn't load that location. Try again.",
                )
            return
        }
        // The failure case returned above, so this cannot throw.
        val result: PlaceResult = details.getOrThrow()
        viewModel.uiState.value = viewModel.uiState.value.copy(isLoading = false, errorMessage = null)

        // pendingLabel is read only after the details call finishes, so its value at that point
        // decides the flow.
        val label = viewModel.pendingLabel.value
        if (label != null) {
            // Bookmark flow: persist under the user-chosen label
            viewModel.pendingLabel.value = null
            viewModel.searchRepository.saveBookmark(label, result)
            // Clearing the query and predictions ends the bookmark pick; onResult is never called
            // here.
            viewModel.uiState.value =
                viewModel.uiState.value.copy(query = "", predictions = emptyList())
            Log.d("SearchViewModel", "Bookmark saved: \"$label\" → ${result.name}")
        } else {
            // Normal flow: add to recent searches, then hand the place back
            viewModel.searchRepository.saveRecentPlace(result)
            onResult(result)
        }
    }
}
