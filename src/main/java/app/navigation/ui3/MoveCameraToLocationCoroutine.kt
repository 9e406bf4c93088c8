/*
 * Animates the map camera once to the user's location when it first becomes known, using the
 * shared cameraMoved state as a flag so later invocations leave the camera alone.
 */
package app.navigation.ui3

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.maps.android.compose.CameraPositionState

@Suppress("KotlinJvmBlockingBridge")
internal class MoveCameraToLocationCoroutine(
  public val cameraState: CameraPositionState,
  public val cameraMoved: MutableState<Boolean>,
  public val uiState: State<MapUiState>,
) {

  public suspend operator fun invoke() {
    // Only the first known location moves the camera.
    if (!cameraMoved.value && uiState.value.userLocation != null) {
      // Set before the suspending animate call, so a repeat call during the animation sees the
      // flag and returns.
      cameraMoved.value = true
      val point = uiState.value.userLocation!!
      // Centres on the user point at zoom 15, with tilt and bearing 0.
      val update = CameraUpdateFactory.newCameraPosition(CameraPosition(point, 15f, 0f, 0f))
      cameraState.animate(update, Int.MAX_VALUE)
    }
  }
}
