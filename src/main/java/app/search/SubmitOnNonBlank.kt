package app.search

import androidx.compose.runtime.MutableState
import kotlin.Unit
import kotlin.jvm.internal.Lambda

/**
 * Passes the text state's value to the submit callback unless it is blank.
 */
class SubmitOnNonBlank(
    private val onSubmit: (String) -> Unit,
    private val textState: MutableState<String>,
    private val variant: Int,
) : Lambda<Unit>(0), Function0<Unit> {

    override fun invoke() {
        submitIfNotBlank()
    }

    /**
     * Reads the state when invoked, so the latest text is sent. Empty or whitespace-only text is
     * dropped, and other text passes untrimmed.
     */
    private fun submitIfNotBlank() {
        val current = textState.value
        if (!current.isBlank()) onSubmit(current)
    }
}
