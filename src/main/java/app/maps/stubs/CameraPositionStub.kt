package app.maps.stubs

import android.os.Parcel
import binder.RemoteBinder
import mapview.CameraPositionListener

/**
 * Binder stub for camera position updates. Only code 1 is handled.
 */
abstract class CameraPositionStub(descriptor: String, version: Int) : RemoteBinder(descriptor, version) {

    final override fun onTransact(code: Int, data: Parcel, reply: Parcel): Boolean {
        if (code == 1) {
            val mapNode = (this as CameraPositionListener).listener.mapNode
            val cameraPositionState = mapNode.cameraPositionState
            // Publishes the map's current position without touching isMovingState.
            val position = mapNode.map.cameraPosition
            cameraPositionState.positionState.value = position
            reply.writeNoException()
            return true
        }
        return false
    }
}
