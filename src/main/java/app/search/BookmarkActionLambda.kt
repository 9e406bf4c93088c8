/*
 * Binds one bookmark to a callback, so invoking it calls onAction(bookmark).
 */
package app.search

import com.raltadex.app.domain.model.Bookmark

class BookmarkActionLambda(
    private val onAction: (Bookmark) -> Unit,
    private val bookmark: Bookmark
) : () -> Unit {
    override fun invoke() {
        onAction(bookmark)
    }
}
