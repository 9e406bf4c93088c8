/*
 * Fetches a new route between two points and, if one comes back, switches the navigation service
 * over to it. invoke formats both LatLngs as "lat,lng" strings for routeRepository.getRoutes,
 * resets step and threshold tracking, recomputes the expected duration, rebuilds tidbits,
 * publishes a new NavigationState and relaunches the location-tracking and traffic-refresh
 * coroutines in serviceScope. Failures are logged, and rerouteInProgress is cleared in every
 * outcome.
 */
package app.speech

import android.util.Log
import com.raltadex.app.domain.model.NavigationState
import com.raltadex.app.service.NavigationService
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RerouteJob(private val origin: LatLng, private val destination: LatLng, private val service: NavigationService)
{
    suspend operator fun invoke(scope: CoroutineScope) {
        try {
            val originStr = "${origin.latitude},${origin.longitude}"
            val destinationStr = "${destination.latitude},${destination.longitude}"

            // Only the first route is used. A failed result or an empty list takes the else
            // branch. avoidTolls takes service.avoidTolls, which PreferencesLoader sets
            // when avoidanceMode is "ALWAYS_AVOID".
            val newRoute = service.routeRepository.getRoutes(
                origin = originStr,
                destination = destinationStr,
                avoidTolls = service.avoidTolls
            ).getOrNull()?.firstOrNull()

            if (newRoute != null) {
                service.navLogger.log("REROUTE", "new route=\"${newRoute.summary}\" eta=${newRoute.totalDurationInTrafficSeconds}s")
                service.ttsManager.speak("Rerouting.", true)
                // Per-route progress resets here: step index and threshold go back to -1,
                // announced thresholds are emptied and the off-route count restarts at 0, so
                // nothing tracked for the old route carries over.
                service.lastStepIndex = -1
                service.announcedThresholds.clear()
                service.nextStepThresholdMeters = -1
                service.thresholdArmed = true
                service.offRouteCount = 0

                // Regenerate tidbits for new route
                service.tidbits.clear()
                // A traffic duration of 0 or less falls back to the plain duration: 0 and 1500
                // give 1500, while 1320 and 1500 give 1320.
                val newEta = if (newRoute.totalDurationInTrafficSeconds > 0) newRoute.totalDurationInTrafficSeconds else newRoute.totalDurationSeconds
                service.expectedDurationSeconds = newEta
                // The start time restarts now and nextTrafficCheckTime goes to 0L, so elapsed-time
                // figures are measured against the new ETA.
                service.navigationStartTime = System.currentTimeMillis()
                service.nextTrafficCheckTime    = 0L
                // Tidbits come back only when tidbitsEnabled is true, which PreferencesLoader assigns
                // from prefs.tidbitsEnabled. Otherwise the list stays empty.
                if (service.tidbitsEnabled) {
                    val newTidbits = service.navigationAssistant.generateCulturalTidbits(newRoute)
                    service.tidbits.addAll(newTidbits)
                    Log.d("NavigationService", "Cultural tidbits regenerated after reroute: ${service.tidbits.size}")
                }

                // Update destination LatLng
                service.destinationLatLng = newRoute.steps.lastOrNull()?.endLatLng

                // Emit new state
                service.navigationStateFlow.value = NavigationState(
                    activeRoute = newRoute,
                    currentStepIndex = 0,
                    userLocation = origin,
                    distanceToNextStepMeters = newRoute.steps.firstOrNull()?.distanceMeters ?: 0
                )

                // Restart location tracking for new route
                service.locationTrackingJob?.cancel()
                // The old job is cancelled just above so two collectors don't both feed
                // onLocationUpdate; the new one runs in serviceScope, not the scope passed to
                // invoke.
                service.locationTrackingJob = service.serviceScope.launch {
                    service.locationProvider.getLatLngUpdates()
                        .collect { loc -> service.onLocationUpdate(loc) }
                }
                // Restart periodic traffic refresh for new route
                service.trafficJob?.cancel()
                // Same loop as PeriodicRefreshJob: the first checkTraffic comes 90 seconds after
                // the reroute, then one every 90 seconds until cancelled.
                service.trafficJob = service.serviceScope.launch {
                    while (true) {
                        delay(90_000L)
                        NavigationService.checkTraffic(service)
                    }
                }

                Log.d("NavigationService", "Rerouted successfully: ${newRoute.summary}")
            } else {
                Log.w("NavigationService", "Reroute returned no routes")
            }
        } catch (e: Exception) {
            // Any Exception is logged and swallowed; assignments made before the throw stay on the
            // service.
            Log.e("NavigationService", "Reroute failed", e)
        } finally {
            // Runs after success, an empty result or an exception alike, so the flag is cleared
            // whenever invoke finishes.
            service.rerouteInProgress = false
        }
    }
}
