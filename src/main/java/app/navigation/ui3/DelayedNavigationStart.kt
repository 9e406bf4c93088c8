/*
 * Starts a route on the navigation service after a short pause.
 */
package app.navigation.ui3

import com.raltadex.app.domain.model.Route
import com.raltadex.app.domain.model.TollAnalysisResult
import com.raltadex.app.service.NavigationService
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.delay

internal suspend fun MapViewModel.delayedNavigationStart(route: Route, location: LatLng, tollResult: TollAnalysisResult) {
    // Waits 300 ms first; if navigationService is null, both calls are skipped.
    delay(300)
    navigationService?.beginRoute(route, location)

    navigationService?.startNavigation(
        route,
        tollResult.tollInfo,
        null
    )
}
