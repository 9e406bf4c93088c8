package app.maps.stubs

import android.os.Parcel
import binder.RemoteBinder
import mapview.CameraMoveListener

/**
 * Binder stub for a camera event. Only code 1 is handled.
 */
abstract class CameraMoveStub(descriptor: String, version: Int) : RemoteBinder(descriptor, version) {

    final override fun onTransact(code: Int, data: Parcel, reply: Parcel): Boolean {
        if (code == 1) {
            val mapNode = (this as CameraMoveListener).listener.mapNode
            // Marks movement as stopped before publishing the map's current camera position into
            // positionState.
            mapNode.cameraPositionState.isMovingState.value = false
            val cameraPositionState = mapNode.cameraPositionState
            val position = mapNode.map.cameraPosition
            cameraPositionState.positionState.value = position
            reply.writeNoException()
            return true
        }
        return false
    }
}
