/*
 * Defines composable label lambdas for buttons and groups them into objects by screen. Their
 * RowScope receiver matches the content slot of Material3 buttons. gpsWarningSurface has an
 * AnimatedVisibilityScope receiver, so it fits only inside AnimatedVisibility, and it wraps
 * gpsWarningContent in a rounded, error-colored Surface.
 */
package app.navigation.ui3

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// ---- Button labels ----

private val startNavigationButton: @Composable RowScope.() -> Unit = {
    Text("Start Navigation", style = MaterialTheme.typography.labelLarge)
}

// ---- Toll route button labels ----

private val takeTollRouteButton: @Composable RowScope.() -> Unit = {
    Text("Take Toll Route")
}

private val avoidTollsButton: @Composable RowScope.() -> Unit = {
    Text("Avoid Tolls")
}

private val takeFreeRouteButton: @Composable RowScope.() -> Unit = {
    Text("Take Free Route")
}

private val useTollRouteButton: @Composable RowScope.() -> Unit = {
    Text("Use Toll Route")
}

// ---- Dismiss button label ----

private val dismissOutlinedButton: @Composable RowScope.() -> Unit = {
    Text("Dismiss", color = MaterialTheme.colorScheme.primary)
}

private val endButton: @Composable RowScope.() -> Unit = {
    Text("End", style = MaterialTheme.typography.labelLarge)
}

private val dismissTextButton: @Composable RowScope.() -> Unit = {
    Text("Dismiss", style = MaterialTheme.typography.labelSmall)
}

/**
 * The close mark is drawn as a text glyph rather than an Icon, so it takes the enclosing button's
 * content color.
 */
private val closeTextButton: @Composable RowScope.() -> Unit = {
    Text("✕", style = MaterialTheme.typography.labelSmall)
}

private val directionsButton: @Composable RowScope.() -> Unit = {
    Text("Get Directions")
}

// ---- Animated GPS warning surface ----

private val gpsWarningSurface: @Composable AnimatedVisibilityScope.() -> Unit = {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp),
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.error,
        tonalElevation = 4.dp,
        content = gpsWarningContent,
    )
}

/** The toll card's labels and header icon. */
internal object TollCardButtons {
    /**
     * This reuses MapIcons.dismiss, so editing dismissIcon also changes the toll card header.
     */
    val headerIcon: @Composable () -> Unit = MapIcons.dismiss
    /**
     * The four labels form two pairs: "Take Toll Route" with "Avoid Tolls", and "Take Free Route"
     * with "Use Toll Route".
     */
    val tollPrimaryLabel = takeTollRouteButton
    val freeSecondaryLabel = avoidTollsButton
    val freePrimaryLabel = takeFreeRouteButton
    val tollSecondaryLabel = useTollRouteButton
}

/** The in-navigation toll card's dismiss label. */
internal val dismissButtonContent = dismissTextButton

/** The map screen's button labels and the GPS warning. */
internal object MapButtons {
    val end = endButton
    val directions = directionsButton
    val close = closeTextButton
    /**
     * fillMaxWidth with 16dp horizontal padding leaves a 16dp margin on each side, and the inner
     * Row adds another 16dp of inset before the icon.
     */
    val gpsWarning = gpsWarningSurface
}
