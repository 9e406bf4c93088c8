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
        // Index 0 is search and 1 is the map. Any other value, including a negative one, falls
        // through to settings.
        when (index) {
            0 -> RouteSearchScreen(
                onBack = { navController.popBackStack() },
                onOpenMap = { navController.navigate("map") }
            )
            1 -> renderRouteMapScreen(navController)
            else -> RouteSettingsScreen(onBack = { navController.popBackStack() })
        }
    }

    @Composable
    fun renderRouteMapScreen(navController: NavController) {
        // The view model is scoped to the "map" destination on the back stack.
        val parentEntry = remember(navController) { navController.getBackStackEntry("map") }
        val viewModel: RouteMapViewModel = hiltViewModel(parentEntry)
        RouteMapScreen(
            viewModel,
            { navController.popBackStack() },
            {
                // Confirm runs before popping, while the entry that owns the view model is still
                // on the back stack.
                viewModel.confirmSelection()
                navController.popBackStack()
            }
        )
    }
}
