/*
 * Asks for the grouped permissions held in permissionsState when invoked, but only while at least
 * one of them is still not granted.
 */
package app.navigation.ui3

import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.MultiplePermissionsState

@OptIn(ExperimentalPermissionsApi::class)
@Suppress("KotlinJvmBlockingBridge", "ClassName")
class PermissionRequestCoroutine(
  @JvmField
  public val permissionsState: MultiplePermissionsState,
) {

  public suspend operator fun invoke() {
    // When every permission is granted, the call returns without launching a request.
    if (!permissionsState.allPermissionsGranted) {
      permissionsState.launchMultiplePermissionRequest()
    }
  }
}
