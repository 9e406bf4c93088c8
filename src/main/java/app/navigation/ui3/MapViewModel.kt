/*
 * Keeps the map screen's state in one MutableStateFlow of MapUiState and turns user actions into
 * copies of that state plus coroutines on viewModelScope. Most actions read the current state and
 * return early when a route, location or destination they need is missing. They then hand the work
 * to a helper that receives this view model and can reach its internal members. Navigation lives
 * in NavigationService: startNavigation starts and binds it, stopNavigation unbinds and sends a
 * stop intent, and onCleared unbinds if it is still bound.
 */
package app.navigation.ui3

import android.app.Application
import android.content.Context
import android.content.ServiceConnection
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.route.RouteOptionsFetcher
import app.poi.TollRepository
import app.route.TollAnalyzer
import dao.PreferenceDao
import app.speech.LocationProvider
import com.raltadex.app.domain.model.POI
import com.raltadex.app.domain.model.PlaceResult
import com.raltadex.app.domain.model.Route
import com.raltadex.app.domain.model.TrafficLevel
import com.raltadex.app.service.NavigationService
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import repository.RouteRepository

/**
 * Members are internal so that helpers elsewhere in the module, such as delayedNavigationStart,
 * can use them.
 */
class MapViewModel(
    internal val application: Application,
    internal val locationProvider: LocationProvider,
    internal val routeOptionsFetcher: RouteOptionsFetcher,
    internal val tollAnalyzer: TollAnalyzer,
    internal val tollRepository: TollRepository,
    internal val routeRepository: RouteRepository,
    internal val preferences: PreferenceDao,
) : AndroidViewModel(application) {

    companion object {
        /**
         * Delay is in-traffic time minus base time; identical times give UNKNOWN, and a negative
         * delay gives CLEAR.
         */
        fun trafficLevelOf(route: Route): TrafficLevel {
            if (route.totalDurationInTrafficSeconds == route.totalDurationSeconds) return TrafficLevel.UNKNOWN
            val delaySeconds = route.totalDurationInTrafficSeconds - route.totalDurationSeconds
            if (delaySeconds <= 0) return TrafficLevel.CLEAR
            // A base of zero is floored at 1 second so the ratio stays finite.
            val baseSeconds = route.totalDurationSeconds.coerceAtLeast(1)
            val ratio = delaySeconds.toDouble() / baseSeconds
            // A band is chosen when either the delay or the ratio is below its limit. Example: a
            // 3600 s base and 3900 s in traffic give 300 s and 0.083, which misses CLEAR but is
            // under 360 s, so MODERATE. A 300 s base with a 100 s delay is CLEAR despite a 33%
            // ratio.
            return when {
                delaySeconds < 120 || ratio < 0.08 -> TrafficLevel.CLEAR
                delaySeconds < 360 || ratio < 0.20 -> TrafficLevel.MODERATE
                delaySeconds < 600 || ratio < 0.35 -> TrafficLevel.HEAVY
                else                                -> TrafficLevel.SEVERE
            }
        }
    }

    /**
     * Writes replace the whole value with a copy; uiState and mutableState both expose this same
     * flow.
     */
    internal val _uiState = MutableStateFlow(MapUiState())
    val uiState: StateFlow<MapUiState> = _uiState.asStateFlow()
    internal val mutableState get() = _uiState
    internal var trafficRerouting = false
    /**
     * Lets loadInitialData see whether the tracker from init is still running, so it does not
     * start a second one.
     */
    private var trackingJob: Job? = null

    /** The last fix now; live updates too, once the location permission has come. */
    suspend fun loadInitialData() {
        currentLocationUpdate()
        if (trackingJob?.isActive != true) trackingJob = viewModelScope.launch { LocationTracker(this@MapViewModel).run() }
    }

    /** Takes the tapped place as the destination. */
    fun confirmSelection() {
        _uiState.value.tappedLocation?.let { selectPlace(it) }
    }

    /**
     * Null at first; delayedNavigationStart uses safe calls, so calls made while it is null are
     * dropped.
     */
    internal var navigationService: NavigationService? = null
    internal var isServiceBound = false

    private val serviceConnection: ServiceConnection = NavigationServiceConnection(this, Context.BIND_AUTO_CREATE)


    fun routeFromCurrentLocation() {
        // The navigation fix is preferred over the general one; with neither, or with no
        // destination, nothing happens.
        val userLatLng = _uiState.value.navState?.userLocation
            ?: _uiState.value.userLocation
            ?: return
        val destination = _uiState.value.destination ?: return
        _uiState.value = _uiState.value.copy(isInNavTollLoading = true, errorMessage = null)
        viewModelScope.launch {
            inNavTollRouteFetch(userLatLng, destination)
        }
    }

    fun applyTollRoute() {
        val inNavAnalysis = _uiState.value.inNavTollAnalysis ?: return
        val userLatLng = _uiState.value.navState?.userLocation
            ?: _uiState.value.userLocation
            ?: return
        // The toll route is selected and the offer cleared before the service is told, so the UI
        // switches at once.
        _uiState.value = _uiState.value.copy(
            selectedRoute    = inNavAnalysis.tollRoute,
            inNavTollAnalysis = null,
            trafficLevel     = trafficLevelOf(inNavAnalysis.tollRoute),
        )
        viewModelScope.launch {
            delayedNavigationStart(inNavAnalysis.tollRoute, userLatLng, inNavAnalysis)
        }
    }

    fun addWaypoint(poi: POI) {
        if (_uiState.value.selectedRoute == null) return
        // Origin comes from userLocation only, unlike the in-navigation actions, which try
        // navState first.
        val origin = _uiState.value.userLocation ?: return
        val destination = _uiState.value.destination ?: return
        Log.d("MapViewModel", "Adding waypoint: ${poi.name}")
        _uiState.value = _uiState.value.copy(isLoadingRoute = true, errorMessage = null)
        viewModelScope.launch {
            RerouteViaWaypoint(origin, poi, destination, this@MapViewModel).run()
        }
    }

    fun clearAlternatives() {
        _uiState.value = _uiState.value.copy(
            alternativeRoutes     = emptyList(),
            selectedRoute         = null,
            tollAnalysis          = null,
            destination           = null,
            tappedLocation        = null,
            tollRouteFuelCost     = null,
            freeRouteFuelCost     = null,
            selectedRouteFuelCost = null,
        )
    }

    fun selectPlace(place: PlaceResult, useCurrentLocationAsOrigin: Boolean = false) {
        _uiState.value = _uiState.value.copy(
            destination   = place,
            isLoadingRoute = true,
            errorMessage  = null,
            tollAnalysis  = null,
            tappedLocation = null,
        )
        // The destination is stored before this check, so it stays set even when no origin is
        // known and nothing is fetched.
        val origin = _uiState.value.userLocation ?: return
        viewModelScope.launch {
            routeAndTollFetch(origin, place, useCurrentLocationAsOrigin)
        }
    }


    fun startNavigation() {
        val route = _uiState.value.selectedRoute ?: return
        val origin = _uiState.value.userLocation ?: return
        val tollAnalysis = _uiState.value.tollAnalysis
        val tollInfo = tollAnalysis?.tollInfo
        val destinationName = _uiState.value.destination?.name
            ?.takeUnless { it.isBlank() }

        val intent = NavigationService.newIntent(application).apply {
            action = "com.raltadex.app.NAV_START"
        }
        // Started as a foreground service before binding, so it keeps running after the view model
        // unbinds.
        application.startForegroundService(intent)
        application.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)


        viewModelScope.launch {
            DelayedNavigationUpdate(
                this@MapViewModel,
                route,
                origin,
                tollInfo,
                destinationName
            ).run()
        }
    }


    fun stopNavigation() {
        // Clearing the flag stops onCleared from unbinding a second time.
        if (isServiceBound) {
            application.unbindService(serviceConnection)
            isServiceBound = false
        }

        val stopIntent = NavigationService.newIntent(application).apply {
            action = "com.raltadex.app.NAV_STOP"
        }
        application.startService(stopIntent)

        _uiState.value = _uiState.value.copy(
            isNavigating = false,
            selectedRoute = null,
            destination = null,
            tollAnalysis = null,
            navState = null
        )


    }



    override fun onCleared() {
        if (isServiceBound) {
            application.unbindService(serviceConnection)
        }
    }

    /**
     * Runs after the properties above it are initialised, so the launched helpers find _uiState
     * and serviceConnection in place.
     */
    init {
        trackingJob = viewModelScope.launch { LocationTracker(this@MapViewModel).run() }
        viewModelScope.launch { StaleGpsChecker(this@MapViewModel).run() }
        viewModelScope.launch { TollDbSeed(this@MapViewModel).run() }
    }
    internal var lastUpdateTimeMillis = 0L
}
