/*
 * Loads the user preferences, or defaults when none are saved, then fetches route options from
 * origin to the place and writes one outcome into mutableState. A fetch failure, or a missing or
 * barely slower toll-free route, sets an errorMessage and returns early. Otherwise the fastest
 * route is analysed as the toll option against the toll-free one. Every path clears
 * isInNavTollLoading.
 */
package app.navigation.ui3

import android.util.Log
import app.data.prefs.UserPreferences
import com.raltadex.app.domain.model.PlaceResult
import com.google.android.gms.maps.model.LatLng

/**
 * Fetches routes from [origin] to [place] during navigation and analyses the toll option.
 *
 * The result is stored in [MapUiState.inNavTollAnalysis]. [MapUiState.errorMessage] is used to
 * display a failure, or that the toll-free route is not notably slower.
 */
internal suspend fun MapViewModel.inNavTollRouteFetch(origin: LatLng, place: PlaceResult) {
    val prefs = preferences.load() ?: UserPreferences()
    val routeOptionsResult = routeOptionsFetcher.fetchRouteOptions(origin, place.latLng)

    routeOptionsResult.onFailure { e ->
        Log.e("MapViewModel", "In-nav toll route fetch failed", e)
        mutableState.value = mutableState.value.copy(
            errorMessage = "Couldn't fetch toll routes. Try again.",
            isInNavTollLoading = false
        )
        // onFailure takes an inline lambda, so this return leaves the whole function, not just the
        // lambda, and nothing below runs.
        return
    }

    val routeOptions = routeOptionsResult.getOrThrow()
    val fastestRoute = routeOptions.recommendedRoute
    val tollFreeRoute = routeOptions.tollFreeRoute

    // Uses in-traffic durations with a 60-second margin: fastest 1200 s and toll-free 1260 s gives
    // 1260 <= 1260, so there is no alternative; 1261 s goes on to the analysis.
    if (tollFreeRoute == null || tollFreeRoute.totalDurationInTrafficSeconds <= fastestRoute.totalDurationInTrafficSeconds + 60) {
        mutableState.value = mutableState.value.copy(
            errorMessage = "No significant toll alternative available from here.",
            isInNavTollLoading = false
        )
        return
    }

    val result = try {
        tollAnalyzer.analyzeToll(
            tollRouteOption = fastestRoute,
            freeRouteOption = tollFreeRoute,
            origin = origin,
            destination = place.latLng,
            userValuePerMinute = prefs.tollRateDollars,
            userSetMaxToll = prefs.maxTollCost,
        )
    } catch (e: Exception) {
        Log.w("MapViewModel", "In-nav toll analysis failed", e)
        // Sets the message first; the copy below starts from this updated state, so the message is
        // kept next to the null analysis.
        mutableState.value = mutableState.value.copy(errorMessage = "Couldn't analyze the toll route. Try again.")
        null
    }
    mutableState.value = mutableState.value.copy(inNavTollAnalysis = result, isInNavTollLoading = false)
}
