/*
 * Holds the search screen's state and turns each user action into a coroutine launched in
 * viewModelScope. Each coroutine body is a small callable class that receives this view model.
 * Typing stores the query and restarts a debounced autocomplete, whose results and loading flag
 * land in uiState; those classes also write uiState directly. Recent searches and bookmarks are
 * repository flows held as eagerly started StateFlows. beginAddBookmark sets pendingLabel, which
 * turns the next prediction pick into saving a bookmark.
 */
package app.search

import android.util.Log
import app.speech.LocationProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raltadex.app.domain.model.Bookmark
import com.raltadex.app.domain.model.PlaceResult
import com.raltadex.app.domain.model.RecentSearch
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import repository.RouteRepository
import repository.SearchRepository

class SearchViewModel(
    val routeRepository: RouteRepository,
    val searchRepository: SearchRepository,
    val locationProvider: LocationProvider,
) : ViewModel() {
    /**
     * Holds only the latest debounced search job, so the next keystroke can cancel it.
     */
    private var searchJob: Job? = null

    /**
     * Public and mutable so the launched callable classes can write to it; the UI should observe
     * uiStateFlow instead.
     */
    val uiState = MutableStateFlow(SearchUiState())
    val uiStateFlow: StateFlow<SearchUiState> = uiState.asStateFlow()

    /**
     * Collection starts at construction and lasts as long as viewModelScope; the value is
     * emptyList until the repository first emits.
     */
    val recentSearches: StateFlow<List<RecentSearch>> =
        searchRepository
            .getRecentSearches()
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val bookmarks: StateFlow<List<Bookmark>> =
        searchRepository
            .getAllBookmarks()
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Non-null while user is in “tap a prediction to bookmark it” mode. */
    val pendingLabel = MutableStateFlow<String?>(null)
    val pendingLabelFlow: StateFlow<String?> = pendingLabel.asStateFlow()

    /** A new query cancels the pending search; autocomplete runs once typing pauses for 300 ms. */
    fun onQueryChange(query: String) {
        uiState.value = uiState.value.copy(query = query)
        // Cancelling during the 300 ms delay stops that autocomplete: typing "ca" then "caf"
        // within 300 ms queries only "caf".
        searchJob?.cancel()
        searchJob = viewModelScope.launch(block = DebouncedSearchLambda(this, query))
    }

    fun onRecentSearchSelected(search: RecentSearch, onResult: (PlaceResult) -> Unit) {
        // The recent entry is reused without fetching details, and pendingLabel is not read, so it
        // is saved again as recent and handed back.
        viewModelScope.launch(block = SelectPlaceLambda(this, search.toPlaceResult(), onResult))
    }

    fun deleteRecentSearch(search: RecentSearch) {
        viewModelScope.launch(block = DeleteRecentSearchLambda(this, search.timestamp))
    }

    fun clearRecentSearches() {
        viewModelScope.launch { ClearRecentSearchesLambda(this@SearchViewModel).clear() }
    }

    /** The next place picked is saved as a bookmark under [label] instead of being handed on. */
    fun beginAddBookmark(label: String) {
        pendingLabel.value = label
    }

    fun renameBookmark(bookmark: Bookmark, newLabel: String) {
        viewModelScope.launch(block = UpdateBookmarkLambda(this, bookmark, newLabel))
    }

    fun deleteBookmark(bookmark: Bookmark) {
        viewModelScope.launch(block = DeleteBookmarkLambda(this, bookmark.id))
    }

    suspend fun autocomplete(query: String) {
        uiState.value = uiState.value.copy(isLoading = true)
        val latLng: LatLng? = locationProvider.getLastLatLng()
        val result =
            routeRepository.getPredictions(query, latLng)
        val error = result.exceptionOrNull()
        if (error == null) {
            uiState.value = uiState.value.copy(predictions = result.getOrThrow(), isLoading = false)
        } else {
            Log.e("SearchViewModel", "Autocomplete error", error)
            // A failure clears old predictions but sets no errorMessage, so the user sees an empty
            // list.
            uiState.value = uiState.value.copy(predictions = emptyList(), isLoading = false)
        }
    }
}
