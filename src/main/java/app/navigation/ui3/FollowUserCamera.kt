package app.navigation.ui3

import androidx.compose.runtime.State
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.CameraPositionState
import kotlinx.coroutines.CoroutineScope
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin

/**
 * Animates the camera to a point ahead of the user's position along the current bearing during navigation.
 * Zoom depends on speed: wider at higher speed so more of the road ahead is visible.
 * No-op when not navigating or when no location is available.
 */
internal class FollowUserCamera(
    private val uiState: State<MapUiState>,
    private val cameraPositionState: CameraPositionState
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(p1: CoroutineScope): Unit {
        if (!uiState.value.isNavigating) return
        val loc = uiState.value.navState?.userLocation ?: return
        val speedMph = uiState.value.speedMph.coerceIn(0f, 100f)
        // Linear between 30 and 80 mph: at 55 mph, 18 - 25/50*3 = 16.5.
        val zoom = when {
            speedMph <= 30f  -> 18f
            speedMph >= 80f  -> 15f
            else             -> 18f - (speedMph - 30f) / 50f * 3f
        }
        // Look-ahead halves per zoom level: zoom 18 gives about 134 m, raised to 150; zoom 16.5
        // gives about 378 m; zoom 15 gives about 1068 m.
        val metersAhead = (35_000_000.0 / 2.0.pow(zoom.toDouble())).coerceIn(150.0, 1200.0)
        val bearingRad  = Math.toRadians(uiState.value.currentBearing.toDouble())
        val dLat = metersAhead / 111_111.0 * cos(bearingRad)
        // A degree of longitude shrinks with cos(latitude), so the same distance spans more
        // degrees away from the equator.
        val dLon = metersAhead / (111_111.0 * cos(Math.toRadians(loc.latitude))) * sin(bearingRad)
        val target = LatLng(loc.latitude + dLat, loc.longitude + dLon)
        // The tilt is fixed and the camera faces the travel bearing.
        val update = CameraUpdateFactory.newCameraPosition(CameraPosition(target, zoom, 67.5f, uiState.value.currentBearing))
        cameraPositionState.animate(update, durationMs = 800)
    }
}
