package app.search

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

class RefreshSuspendLambda(
    private val refresher: FocusRequester
) : suspend (CoroutineScope) -> Unit {
    /**
     * scope is not used. requestFocus throws IllegalStateException if refresher is not yet
     * attached to a composable.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        refresher.requestFocus()
    }
}
