package app.navigation.ui3

import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.seconds

/**
 * Checks every 5s whether more than 15s have passed since the last location update
 * and flips [MapUiState.isGpsStale] accordingly. Runs until cancelled.
 */
internal class StaleGpsChecker(private val viewModel: MapViewModel) {
    suspend fun run() {
        while (true) {
            delay(5.seconds)
            val last = viewModel.lastUpdateTimeMillis
            // Zero means no fix has been recorded yet, so staleness is not judged before the first
            // update.
            if (last > 0L) {
                val isStale = System.currentTimeMillis() - last > 15_000
                // The state is written only when the flag actually changes.
                if (viewModel.mutableState.value.isGpsStale != isStale) {
                    viewModel.mutableState.value = viewModel.mutableState.value.copy(isGpsStale = isStale)
                }
            }
        }
    }
}
