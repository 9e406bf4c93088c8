package app.navigation.ui3

import android.util.Log
import app.data.prefs.UserPreferences
import com.raltadex.app.domain.model.PlaceResult
import com.google.android.gms.maps.model.LatLng

/**
 * Fetches the routes for the selected [place], runs the toll analysis when the toll-free route
 * is notably slower than the fastest one, and publishes the preferred route with its fuel costs.
 *
 * When [isRefresh] is set the toll analysis is not shown and navigation is started again.
 */
internal suspend fun MapViewModel.routeAndTollFetch(origin: LatLng, place: PlaceResult, isRefresh: Boolean) {
    val prefs = preferences.load() ?: UserPreferences()
    val routeOptionsResult = routeOptionsFetcher.fetchRouteOptions(origin, place.latLng)

    routeOptionsResult.onFailure { e ->
        Log.e("MapViewModel", "Route fetch failed", e)
        mutableState.value = mutableState.value.copy(
            hasTollTag = false,
            isLoadingRoute = false,
            errorMessage = "Couldn't find a route: ${e.message}"
        )
        // A non-local return from the inline onFailure, so no route state is published on failure.
        return
    }

    val routeOptions = routeOptionsResult.getOrThrow()
    val fastestRoute = routeOptions.recommendedRoute
    val tollFreeRoute = routeOptions.tollFreeRoute

    // Plain durations with a strict margin. At 1440 s fastest, the toll-free route needs 1501 s or
    // more before any analysis runs.
    val tollAnalysis = if (tollFreeRoute != null && tollFreeRoute.totalDurationSeconds > fastestRoute.totalDurationSeconds + 60) {
        try {
            tollAnalyzer.analyzeToll(
                tollRouteOption = fastestRoute,
                freeRouteOption = tollFreeRoute,
                origin = origin,
                destination = place.latLng,
                userValuePerMinute = prefs.tollRateDollars,
                userSetMaxToll = prefs.maxTollCost
            )
        } catch (e: Exception) { Log.w("MapViewModel", "Toll analysis failed", e); null }
    } else null

    // ALWAYS_AVOID falls back to the fastest route when there is no toll-free one. Other modes
    // except FASTEST take the toll-free route only when an analysis exists and advises against
    // tolls.
    val preferredRoute = if (prefs.avoidanceMode == "ALWAYS_AVOID") {
        tollFreeRoute ?: fastestRoute
    } else if (prefs.avoidanceMode != "FASTEST" && tollAnalysis != null && !tollAnalysis.isRecommendingTollRoute && tollFreeRoute != null) {
        tollFreeRoute
    } else {
        fastestRoute
    }

    // Miles / mpg * 3.65, so 30 mi at 25 mpg costs 4.38. When mpg is zero or less the cost is null
    // rather than a division by zero.
    val fuelCost = if (prefs.mpg > 0) preferredRoute.totalDistanceMiles / prefs.mpg * 3.65 else null
    val tollFuelCost = if (prefs.mpg > 0 && tollAnalysis != null) tollAnalysis.tollRoute.totalDistanceMiles / prefs.mpg * 3.65 else null
    val freeFuelCost = if (prefs.mpg > 0 && tollAnalysis != null && tollFreeRoute != null) tollFreeRoute.totalDistanceMiles / prefs.mpg * 3.65 else null

    mutableState.value = mutableState.value.copy(
        selectedRoute = preferredRoute,
        alternativeRoutes = routeOptions.routes.filter { it != preferredRoute }.take(2),
        // Hide the toll popup when this was triggered by a route refresh
        tollAnalysis = if (!isRefresh) tollAnalysis else null,
        selectedRouteFuelCost = fuelCost,
        tollRouteFuelCost = tollFuelCost,
        freeRouteFuelCost = freeFuelCost,
        trafficLevel = MapViewModel.trafficLevelOf(preferredRoute),
        hasTollTag = false,
        isLoadingRoute = false,
        trafficSpeedSegments = tollAnalysis?.tollInfo?.speedSegments ?: emptyList(),
        trafficPolylinePoints = tollAnalysis?.tollInfo?.trafficPolylinePoints ?: emptyList(),
        usesTollTag = prefs.useTollTag
    )

    // Resume nav if this was a selection refresh
    if (isRefresh) {
        // Navigation restarts 200 ms after the new route state is published.
        kotlinx.coroutines.delay(200L)
        startNavigation()
    }
}
