package app.navigation.ui3

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.di.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController

/**
 * Content of the composable destinations of the map graph, chosen by [index].
 */
class MapDestinationNavigation(
    private val navController: NavController,
    private val index: Int
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Index 0 is the map and 1 is search, as the graph builds them. Any other value, including
        // a negative one, falls through to settings.
        when (index) {
            1 -> {
                // The picked place goes to the map's view model, then the map comes back.
                val mapViewModel: MapViewModel = hiltViewModel(remember(navController) { navController.getBackStackEntry("map") })
                RouteSearchScreen(
                    onBack = { navController.popBackStack() },
                    onOpenMap = { mapViewModel.selectPlace(it); navController.popBackStack("map", false) }
                )
            }
            0 -> renderRouteMapScreen(navController)
            else -> RouteSettingsScreen(onBack = { navController.popBackStack() })
        }
    }

    @Composable
    fun renderRouteMapScreen(navController: NavController) {
        // The view model is scoped to the "map" destination on the back stack.
        val parentEntry = remember(navController) { navController.getBackStackEntry("map") }
        val viewModel: MapViewModel = hiltViewModel(parentEntry)
        RouteMapScreen(
            viewModel,
            { navController.popBackStack() },
            {
                // Confirm runs before popping, while the entry that owns the view model is still
                // on the back stack.
                viewModel.confirmSelection()
                navController.popBackStack()
            },
            onOpenSearch = { navController.navigate("search") },
            onOpenSettings = { navController.navigate("settings") }
        )
    }
}
