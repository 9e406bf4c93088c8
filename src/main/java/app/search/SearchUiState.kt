package app.search

import com.raltadex.app.domain.model.PlacePrediction

/**
 * errorMessage is null when there is no error to show.
 */
data class SearchUiState(
    val query: String,
    val predictions: List<PlacePrediction>,
    val isLoading: Boolean,
    val errorMessage: String?
)
