package app.maps.stubs

import android.os.Parcel
import binder.RemoteBinder
import mapview.CameraIdleListener

/**
 * Binder stub for the camera becoming idle. Only code 1 is handled.
 */
abstract class CameraIdleStub(descriptor: String, version: Int) : RemoteBinder(descriptor, version) {

    final override fun onTransact(code: Int, data: Parcel, reply: Parcel): Boolean {
        if (code == 1) {
            val mapNode = (this as CameraIdleListener).listener.mapNode
            // Only clears the moving flag; positionState is left as it was.
            mapNode.cameraPositionState.isMovingState.value = false
            reply.writeNoException()
            return true
        }
        return false
    }
}
