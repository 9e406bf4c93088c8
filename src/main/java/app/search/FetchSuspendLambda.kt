package app.search

import data.FetchBlock
import kotlinx.coroutines.withContext
import app.poi.PlaceBookmarkRepository

class FetchSuspendLambda(
    private val viewModel: SearchViewModel
) {
    suspend fun fetch() {
        // This cast throws ClassCastException unless searchRepository is a
        // PlaceBookmarkRepository.
        val dao = (viewModel.searchRepository as PlaceBookmarkRepository).routeDao
        // Runs the data source's block on its own coroutine context
        withContext(dao.dispatcher, FetchBlock(dao, 0))
    }
}
