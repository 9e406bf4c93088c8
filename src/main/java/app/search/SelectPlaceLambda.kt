/*
 * Coroutine body for picking a recent search: it saves the place to recent searches, then hands it
 * to onResult once the save returns.
 */
package app.search

import com.raltadex.app.domain.model.PlaceResult
import kotlinx.coroutines.CoroutineScope

class SelectPlaceLambda(
    private val viewModel: SearchViewModel,
    private val place: PlaceResult,
    private val onResult: (PlaceResult) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope): Unit {
        viewModel.searchRepository.saveRecentPlace(place)
        onResult(place)
    }
}
