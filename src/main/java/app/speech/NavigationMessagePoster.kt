/*
 * Speaks the text of the tidbit given at construction through service.ttsManager, passing false as
 * the second argument to speak.
 */
package app.speech

import com.raltadex.app.service.NavigationService
import app.nav.assistant.CulturalTidbit
import kotlinx.coroutines.CoroutineScope

class NavigationMessagePoster(private val service: NavigationService, private val tidbit: CulturalTidbit)
{
    suspend operator fun invoke(scope: CoroutineScope) {
        service.ttsManager.speak(tidbit.text, false)
    }
}
