package app.navigation.ui3

import android.util.Log

/**
 * Seeds the toll database; a failure is only logged.
 */
internal class TollDbSeed(private val viewModel: MapViewModel) {
    suspend fun run() {
        // Any Exception from seeding is logged and swallowed, so run() returns normally and the
        // caller carries on.
        try {
            viewModel.tollRepository.seeder.seedIfEmpty()
        } catch (e: Exception) {
            Log.w("MapViewModel", "Toll DB seed failed", e)
        }
    }
}
