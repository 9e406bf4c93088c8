/*
 * Suspending callback that animates the map camera to the given location when it runs in a
 * coroutine; the scope argument is ignored.
 */
package app.navigation.ui3

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.CameraPositionState
import kotlinx.coroutines.CoroutineScope

internal class AnimateCameraToLocation(
    private val cameraPositionState: CameraPositionState,
    private val location: LatLng
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(p1: CoroutineScope): Unit {
        // The arguments are target, zoom, tilt and bearing: zoom 16, no tilt, north up.
        val position = CameraPosition(location, 16f, 0f, 0f)
        val update = CameraUpdateFactory.newCameraPosition(position)
        cameraPositionState.animate(update, Int.MAX_VALUE)
    }
}
