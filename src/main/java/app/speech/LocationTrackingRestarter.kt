/*
 * Forwards each update from the service's location provider flow to onLocationUpdate; invoke
 * suspends while the flow keeps emitting.
 */
package app.speech

import com.raltadex.app.service.NavigationService
import kotlinx.coroutines.CoroutineScope

class LocationTrackingRestarter (private val service: NavigationService){
    suspend operator fun invoke(scope: CoroutineScope) {
        service.locationProvider.getLatLngUpdates()
            .collect { loc -> service.onLocationUpdate(loc) }
    }
}
