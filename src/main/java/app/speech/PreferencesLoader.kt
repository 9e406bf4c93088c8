/*
 * Applies stored user preferences to the navigation service at trip start, then announces the trip
 * and, when enabled, prepares cultural tidbits. invoke copies verbosity, tidbit and toll settings
 * onto the service and its navigationAssistant, clears the assistant's conversation history and
 * speaks an announcement built from the saved or a fresh NavigationState. RerouteJob later reads
 * the avoidTolls and tidbitsEnabled values set here.
 */
package app.speech

import android.util.Log
import com.raltadex.app.domain.model.NavigationState
import com.raltadex.app.domain.model.Route
import com.raltadex.app.domain.model.TollInfo
import com.raltadex.app.service.NavigationService
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.CoroutineScope

class PreferencesLoader(private val service: NavigationService, private val route: Route,private val tollInfo: TollInfo?, private val tag: String)
{
    /**
     * Missing stored prefs fall back to UserPreferences() defaults. The trip-start announcement and
     * tidbits run on every call.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
            // Load preferences, falling back to defaults
            val prefs = service.userPrefsDao.load() ?: app.data.prefs.UserPreferences()
            service.verbosity = prefs.verbosity
            service.tidbitsEnabled = prefs.tidbitsEnabled
            service.navigationAssistant.hasTransponder = prefs.useTollTag
            service.navigationAssistant.defaultTollInfo = service.tollInfo
            // Only the exact string "ALWAYS_AVOID" turns avoidTolls on; any other mode leaves it
            // false.
            service.avoidTolls = prefs.avoidanceMode == "ALWAYS_AVOID"
            Log.d("NavigationService", "Verbosity: ${service.verbosity}  Tidbits: ${service.tidbitsEnabled}  TollTag: ${prefs.useTollTag}")

            // Reset conversation history for this trip
            service.navigationAssistant.conversationHistory.clear()
            android.util.Log.d("NAVMIND_AI", "Context cleared")

            // Announce trip start
            val savedState = service.navigationStateFlow.value
            // With no saved state, a fresh state starts at step 0 at the first step's start, or at
            // 0,0 when the route has no steps, and a null user location is passed to
            // announceTripStart.
            val currentState = savedState ?: NavigationState(
                route,
                0,
                route.steps.firstOrNull()?.startLatLng ?: LatLng(0.0, 0.0)
            )
            val introText = service.navigationAssistant.announceTripStart(currentState, savedState?.userLocation, tollInfo, tag)
            service.ttsManager.speak(introText, false)

            // Generate cultural tidbits
            if (prefs.tidbitsEnabled) {
                // Clearing first keeps tidbits from an earlier call from piling up alongside the
                // new ones.
                service.tidbits.clear()
                val tidbits = service.navigationAssistant.generateCulturalTidbits(route)
                service.tidbits.addAll(tidbits)
                Log.d("NavigationService", "Cultural tidbits prepared: ${service.tidbits.size} (road + landmark)")
            }
        }
}
