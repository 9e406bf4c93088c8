package app.navigation.ui3

import com.raltadex.app.service.NavigationService

/**
 * Collects [NavigationService.isNavigating] and mirrors it into the map UI state.
 * Runs until cancelled.
 */
internal class NavStateCollector(
    private val navigationService: NavigationService,
    private val viewModel: MapViewModel,
) {
    suspend fun run() {
        // Every emission, true or false, also clears lastReroutePlace, isFollowingDriver and
        // headUnitSteering, so any change in navigation state resets them.
        navigationService.isNavigating.collect { active -> viewModel.mutableState.value = viewModel.mutableState.value.copy(isNavigating = active, lastReroutePlace = null, isFollowingDriver = false, headUnitSteering = null) }
    }
}
