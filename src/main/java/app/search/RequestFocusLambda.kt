/*
 * Wraps a FocusRequester as a suspending function of a CoroutineScope, so it can be passed where
 * such a block is expected.
 */
package app.search

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

class RequestFocusLambda(
    private val focusRequester: FocusRequester
) : suspend (CoroutineScope) -> Unit {
    /**
     * scope is not used. requestFocus throws IllegalStateException if focusRequester is not yet
     * attached to a composable.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        focusRequester.requestFocus()
    }
}
