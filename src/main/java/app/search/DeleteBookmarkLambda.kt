/*
 * Coroutine body that deletes the bookmark with the given id through the repository's bookmark
 * DAO; deleteBookmark launches it.
 */
package app.search

import data.SearchRepositoryImpl
import kotlinx.coroutines.CoroutineScope

class DeleteBookmarkLambda(
    private val viewModel: SearchViewModel,
    private val bookmarkId: Long,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope): Unit {
        (viewModel.searchRepository as SearchRepositoryImpl).bookmarkDao.deleteById(bookmarkId)
    }
}
