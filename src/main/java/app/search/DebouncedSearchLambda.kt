/*
 * Coroutine body for the debounced search: waits 300 ms, then asks the view model to autocomplete
 * the query.
 */
package app.search

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class DebouncedSearchLambda(
    private val viewModel: SearchViewModel,
    private val query: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope): Unit {
        delay(300L)
        viewModel.autocomplete(query)
    }
}
