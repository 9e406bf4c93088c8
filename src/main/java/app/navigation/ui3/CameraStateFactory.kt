/*
 * Builds a new CameraPositionState on each call, so callers never share one, and sets its starting
 * camera before returning it.
 */
package app.navigation.ui3

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.CameraPositionState

@Suppress("ClassName", "KotlinJvmBlockingBridge", "RemoveRedundantBackticks", "MaxLineLength")
class CameraStateFactory : () -> CameraPositionState {

  public override operator fun invoke(): CameraPositionState {
    val cameraPositionState = CameraPositionState()
    // Starts at a fixed point at zoom 4, with no tilt or bearing.
    cameraPositionState.position = CameraPosition(LatLng(39.5, -98.35), 4f, 0f, 0f)
    return cameraPositionState
  }
}
