package app.maps.stubs

import android.os.Parcel
import binder.RemoteBinder
import delegate.MarkerDelegateFactory
import delegate.ParcelUtils
import mapcompose.MarkerOverlay
import mapview.MarkerDragListener
import model.MarkerId

/**
 * Routes a marker drag event to the overlay nodes holding that marker. Only code 1 is handled.
 */
abstract class MarkerDragStub(descriptor: String, version: Int) : RemoteBinder(descriptor, version) {

    final override fun onTransact(code: Int, data: Parcel, reply: Parcel): Boolean {
        if (code == 1) {
            val markerDelegate = MarkerDelegateFactory.asInterface(data.readStrongBinder())
            ParcelUtils.checkInterface(data)
            val stub = this as MarkerDragListener
            val marker = MarkerId(markerDelegate)
            val applier = stub.listener.applier
            // A listener returning true consumes the event, so later matching nodes are skipped.
            // Null listeners and false results pass it on.
            for (node in applier.nodes) {
                if (node !is MarkerOverlay) {
                    continue
                }
                if (node.marker != marker) {
                    continue
                }
                val markerDragListener = node.markerDragListener
                if (markerDragListener != null && markerDragListener(marker) == true) {
                    break
                }
            }
            reply.writeNoException()
            return true
        }
        return false
    }
}
