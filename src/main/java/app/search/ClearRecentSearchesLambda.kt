/*
 * Clears recent searches by reaching past the search view model's repository interface to the
 * recent-search DAO of its concrete implementation.
 */
package app.search

import data.SearchRepositoryImpl

class ClearRecentSearchesLambda(
    private val viewModel: SearchViewModel
) {
    suspend fun clear() {
        // This cast throws ClassCastException unless searchRepository is a
        // SearchRepositoryImpl.
        val dao = (viewModel.searchRepository as SearchRepositoryImpl).recentSearchDao
        // Clears the recent searches; the DAO runs the delete on the database's own executor
        dao.clear()
    }
}
