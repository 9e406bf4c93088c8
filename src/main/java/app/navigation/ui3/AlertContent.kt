/*
 * Defines composable lambdas, stored as top-level values, for the map screen's badges, icons and
 * GPS warning banner. Each lambda is created once when the file is initialized, but it reads
 * MaterialTheme colors and typography only when it is composed, so it follows whatever theme
 * encloses it. The GPS banner is internal so it can be used as another file's Surface content.
 * MapIcons exposes three of the private icons under shorter names and holds the same lambda
 * instances.
 */
package app.navigation.ui3

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.WarningAmber
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// ---- Tolls label ----

private val tollsLabel: @Composable () -> Unit = {
    val tollsStyle = MaterialTheme.typography.labelMedium
    val tollsColor = MaterialTheme.colorScheme.onSecondaryContainer
    Text(
        text = "Tolls",
        style = tollsStyle,
        color = tollsColor,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
    )
}

// ---- GPS signal warning banner ----

internal val gpsWarningContent: @Composable () -> Unit = {
    val warningColor = Color.White
    Row(
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The content description is null because this icon is decoration: the Text beside it
        // carries the message, so accessibility services announce the warning once.
        Icon(
            imageVector = Icons.Filled.WarningAmber,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = warningColor,
        )
        // The text is white and the Row draws no background, so its contrast depends on the
        // caller's surface; gpsWarningSurface supplies the theme's error color.
        Text(
            text = "GPS signal lost — location may be inaccurate",
            style = MaterialTheme.typography.bodySmall,
            color = warningColor,
            fontWeight = FontWeight.Normal,
        )
    }
}

// ---- My location icon ----

private val myLocationIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.MyLocation,
        contentDescription = "My location",
        modifier = Modifier.size(22.dp),
    )
}

// ---- Settings icon ----

private val settingsIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Settings,
        contentDescription = "Settings",
        modifier = Modifier.size(22.dp),
        tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f),
    )
}

// ---- "E" label ----

private val eLabel: @Composable () -> Unit = @Composable {
    // The typography is read inside the lambda, not at file load, because MaterialTheme.typography
    // can only be read during composition.
    val eLabelStyle = MaterialTheme.typography.titleMedium
    Text(
        text = "E",
        style = eLabelStyle,
        fontWeight = FontWeight.Bold,
    )
}

// ---- Dismiss icons ----

private val dismissIcon: @Composable () -> Unit = @Composable {
    // copy(alpha = 0.5f) keeps onSurface's RGB and halves only its opacity, so the close glyph
    // looks muted in both light and dark schemes.
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = "Dismiss",
        modifier = Modifier.size(18.dp),
        tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
    )
}

/**
 * This draws the same icon as dismissIcon but is a separate lambda instance, so either one can be
 * restyled without changing the other.
 */
private val secondaryDismissIcon: @Composable () -> Unit = @Composable {
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = "Dismiss",
        modifier = Modifier.size(18.dp),
        tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
    )
}

/**
 * The check mark is forced to white and has no background of its own, so it needs a dark container
 * to stay readable.
 */
private val checkLabel: @Composable () -> Unit = @Composable {
    Text(
        text = "✓",
        style = MaterialTheme.typography.labelSmall,
        color = Color.White,
        modifier = Modifier.padding(horizontal = 4.dp, vertical = 1.dp),
    )
}

/** The map screen's icons and badges. */
internal object MapIcons {
    /**
     * These fields refer to the same lambda objects as the private values above, so any edit to
     * those values changes what MapIcons shows.
     */
    val myLocation = myLocationIcon
    val settings = settingsIcon
    val dismiss = dismissIcon
}
