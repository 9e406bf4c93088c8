package app.navigation.ui3

import com.google.android.gms.maps.model.LatLng
import com.raltadex.app.domain.model.NavigationState
import com.raltadex.app.domain.model.PlaceResult
import com.raltadex.app.domain.model.Route
import com.raltadex.app.domain.model.TollAnalysisResult
import com.raltadex.app.domain.model.TollInfo
import com.raltadex.app.domain.model.TrafficLevel
import com.raltadex.app.domain.model.TrafficSegment

/** Everything the map screen shows: location, destination, routes, toll analyses and navigation. */
data class MapUiState(
    // Navigation and location
    val navState: NavigationState? = null,
    val userLocation: LatLng? = null,
    val currentBearing: Float = 0f,
    val speedMph: Float = 0f,
    val isLocating: Boolean = true,
    val isGpsStale: Boolean = false,
    val isNavigating: Boolean = false,
    val driverLocation: LatLng? = null,
    val isFollowingDriver: Boolean = false,
    val headUnitSteering: Any? = null,
    // Destination and routes
    val destination: PlaceResult? = null,
    val tappedLocation: PlaceResult? = null,
    val selectedRoute: Route? = null,
    val alternativeRoutes: List<Route> = emptyList(),
    val passingRoute: Route? = null,
    val trafficLevel: TrafficLevel = TrafficLevel.UNKNOWN,
    val trafficSpeedSegments: List<TrafficSegment> = emptyList(),
    val trafficPolylinePoints: List<LatLng> = emptyList(),
    // Toll analyses and tags
    val tollAnalysis: TollAnalysisResult? = null,
    val inNavTollAnalysis: TollAnalysisResult? = null,
    val isInNavTollLoading: Boolean = false,
    val tollInfo: TollInfo? = null,
    val hasTollTag: Boolean = false,
    val usesTollTag: Boolean = false,
    // Fuel costs
    val selectedRouteFuelCost: Double? = null,
    val tollRouteFuelCost: Double? = null,
    val freeRouteFuelCost: Double? = null,
    // Loading, errors and toll avoidance
    val isLoadingRoute: Boolean = false,
    val errorMessage: String? = null,
    val isAvoidingTolls: Boolean = false,
    val isReroutingTolls: Boolean = false,
    val rerouteTollsError: String? = null,
    // Service events
    val proposedRerouteSlowdownLocation: LatLng? = null,
    val proposedReroutePlaces: List<PlaceResult>? = null,
    val noDetourFound: Boolean = false,
    val lastReroutePlace: PlaceResult? = null,
    val trafficReroutingDurationMs: Long? = null,
    val isSlowdownDetected: Boolean = false,
    val projectedSecondsToEnd: Int? = null,
)
