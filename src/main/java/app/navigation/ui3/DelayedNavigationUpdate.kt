/*
 * Waits 300 ms, then calls beginRoute with the route and start location before calling
 * startNavigation with the toll info and destination name; both calls are skipped when the view
 * model has no navigation service.
 */
package app.navigation.ui3

import com.raltadex.app.domain.model.Route
import com.raltadex.app.domain.model.TollInfo
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.milliseconds

/**
 * Hands the route to NavigationService after a short delay.
 */
internal class DelayedNavigationUpdate(
    private val viewModel: MapViewModel,
    private val route: Route,
    private val location: LatLng,
    private val tollInfo: TollInfo?,
    private val destName: String?,
) {
    suspend fun run() {
        delay(300.milliseconds)
        viewModel.navigationService?.beginRoute(route, location)
        viewModel.navigationService?.startNavigation(route, tollInfo, destName)
    }
}
