/*
 * Coroutine body that deletes the recent search matching the given timestamp through the
 * repository's recent-search DAO; deleteRecentSearch launches it.
 */
package app.search

import data.SearchRepositoryImpl
import kotlinx.coroutines.CoroutineScope

class DeleteRecentSearchLambda(
    private val viewModel: SearchViewModel,
    private val timestamp: Long,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope): Unit {
        (viewModel.searchRepository as SearchRepositoryImpl).recentSearchDao.deleteByTimestamp(timestamp)
    }
}
