/*
 * Supplies the root composable: a Material theme around a NavHost whose graph comes from
 * SwitchLambda, cast to the NavGraphBuilder receiver lambda that NavHost expects.
 */
package di

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import app.lambda.SwitchLambda

/** The app's root content: the navigation graph "map" (start), "search" and "settings". */
object ComponentDefaults {
    val AppContent: @Composable () -> Unit = {
        MaterialTheme {
            // The controller is remembered so that it and its back stack survive recomposition.
            val navController = rememberNavController()
            NavHost(navController, startDestination = "map", builder = SwitchLambda(navController, 10) as NavGraphBuilder.() -> Unit)
        }
    }
}
