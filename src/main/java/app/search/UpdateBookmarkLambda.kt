/*
 * Coroutine body for renaming a bookmark: it trims the new label, so "  Home " is stored as
 * "Home", then updates it through the repository.
 */
package app.search

import com.raltadex.app.domain.model.Bookmark
import kotlinx.coroutines.CoroutineScope

class UpdateBookmarkLambda(
    private val viewModel: SearchViewModel,
    private val bookmark: Bookmark,
    private val newLabel: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope): Unit {
        viewModel.searchRepository.updateLabel(bookmark, newLabel.trim())
    }
}
