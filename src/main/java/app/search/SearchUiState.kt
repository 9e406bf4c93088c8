package app.search

import com.raltadex.app.domain.model.PlacePrediction

/**
 * errorMessage is null when there is no error to show.
 * errorMessage stays null unless a place-details lookup fails.
 */
data class SearchUiState(
    val query: String = "",
    val predictions: List<PlacePrediction> = emptyList(),
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
)
