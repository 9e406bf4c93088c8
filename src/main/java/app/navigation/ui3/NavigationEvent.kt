/*
 * Lists the one-off reports a navigation service sends alongside its state: reroute proposals and
 * their outcome, the driver's position, traffic rerouting start and end, slowdowns and projected
 * arrival.
 */
package app.navigation.ui3

import com.google.android.gms.maps.model.LatLng
import com.raltadex.app.domain.model.PlaceResult
import com.raltadex.app.domain.model.Route

/** What the navigation service reports to the map besides its state. */
sealed class NavigationEvent {
    data class StartReroutingForSlowdown(val slowdownLocation: LatLng) : NavigationEvent()
    data class RerouteProposed(val places: List<PlaceResult>) : NavigationEvent()
    data class PassingRouteFound(val route: Route) : NavigationEvent()
    data object RerouteNoDetourFound : NavigationEvent()
    data class DriverLocationUpdate(val latLng: LatLng) : NavigationEvent()
    data object TrafficReroutingStarted : NavigationEvent()
    data object TrafficReroutingEnded : NavigationEvent()
    data class SlowdownDetected(val isCongested: Boolean) : NavigationEvent()
    /**
     * A whole number of seconds to the route's end.
     */
    data class ProjectedArrival(val secondsToEnd: Int) : NavigationEvent()
}
