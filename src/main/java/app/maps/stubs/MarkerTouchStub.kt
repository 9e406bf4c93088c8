package app.maps.stubs

import android.os.Parcel
import binder.RemoteBinder
import delegate.MarkerDelegateFactory
import delegate.ParcelUtils
import mapcompose.MarkerDragAction
import mapcompose.MarkerOverlay
import mapview.MarkerTouchListener
import model.MarkerId

/**
 * Binder stub for marker touch events with three codes. Each code decodes the marker the same way;
 * they differ only in the int passed to MarkerDragAction.
 */
abstract class MarkerTouchStub(descriptor: String, version: Int) : RemoteBinder(descriptor, version) {

    // Each transaction code runs a different action of the matching marker node.
    final override fun onTransact(code: Int, data: Parcel, reply: Parcel): Boolean {
        when (code) {
            1 -> {
                val markerDelegate = MarkerDelegateFactory.asInterface(data.readStrongBinder())
                ParcelUtils.checkInterface(data)
                val stub = this as MarkerTouchListener
                val marker = MarkerId(markerDelegate)
                val listener = stub.listener
                for (node in listener.applier.nodes) {
                    if (node is MarkerOverlay) {
                        // The action is built only for nodes whose marker matches. The first
                        // action returning true ends the walk.
                        if (node.marker == marker && MarkerDragAction(node, 2).invoke(marker) == true) {
                            break
                        }
                    }
                }
            }
            2 -> {
                val markerDelegate = MarkerDelegateFactory.asInterface(data.readStrongBinder())
                ParcelUtils.checkInterface(data)
                val stub = this as MarkerTouchListener
                val marker = MarkerId(markerDelegate)
                val listener = stub.listener
                for (node in listener.applier.nodes) {
                    if (node is MarkerOverlay) {
                        // Same walk as code 1, but with action argument 0.
                        if (node.marker == marker && MarkerDragAction(node, 0).invoke(marker) == true) {
                            break
                        }
                    }
                }
            }
            3 -> {
                val markerDelegate = MarkerDelegateFactory.asInterface(data.readStrongBinder())
                ParcelUtils.checkInterface(data)
                val stub = this as MarkerTouchListener
                val marker = MarkerId(markerDelegate)
                val listener = stub.listener
                for (node in listener.applier.nodes) {
                    if (node is MarkerOverlay) {
                        // Same walk with argument 1. Codes 1, 2 and 3 map to arguments 2, 0 and 1,
                        // so renumbering either side changes which action runs.
                        if (node.marker == marker && MarkerDragAction(node, 1).invoke(marker) == true) {
                            break
                        }
                    }
                }
            }
            else -> return false
        }
        // Shared success reply for the three handled codes. Unknown codes have already returned
        // false without touching the reply.
        reply.writeNoException()
        return true
    }
}
