/*
 * Queues the arrival announcement behind any speech already waiting, since flush is false, then
 * waits for speakingFlow to go true and back to false before stopping navigation.
 */
package app.speech

import com.raltadex.app.service.NavigationService
import kotlinx.coroutines.flow.first

internal suspend fun NavigationService.announceArrivalAndStop(destinationAddress: String, placeName: String) {
    val announcement = navigationAssistant.announceArrival(destinationAddress, placeName)
    ttsManager.enqueue(announcement, flush = false)

    // Wait until speech starts, then until it finishes
    ttsManager.speakingFlow.first { it }
    ttsManager.speakingFlow.first { !it }

    // Navigation stops only after the announcement has played. If speech never starts, this call
    // never returns.
    stopNavigation(true)
}
