/*
 * Loops until cancelled, waiting 90 seconds before each NavigationService.checkTraffic call, so
 * the first check comes 90 seconds after invoke starts.
 */
package app.speech

import com.raltadex.app.service.NavigationService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class PeriodicRefreshJob(private val service: NavigationService)
{
    suspend operator fun invoke(scope: CoroutineScope) {
        while (true) {
            delay(
                90_000L
            )   // refresh every 90 seconds
            NavigationService.checkTraffic(service)
        }
    }
}
