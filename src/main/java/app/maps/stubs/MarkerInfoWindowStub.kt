package app.maps.stubs

import android.os.Parcel
import binder.RemoteBinder
import delegate.MarkerDelegateFactory
import delegate.ParcelUtils
import mapcompose.MarkerOverlay
import mapview.MarkerInfoWindowListener
import model.MarkerId

/**
 * Routes a marker info-window event to the overlay nodes holding that marker. Only code 1 is
 * handled.
 */
abstract class MarkerInfoWindowStub(descriptor: String, version: Int) : RemoteBinder(descriptor, version) {

    final override fun onTransact(code: Int, data: Parcel, reply: Parcel): Boolean {
        if (code == 1) {
            val markerDelegate = MarkerDelegateFactory.asInterface(data.readStrongBinder())
            ParcelUtils.checkInterface(data)
            val stub = this as MarkerInfoWindowListener
            val marker = MarkerId(markerDelegate)
            val applier = stub.listener.applier
            // Walks nodes in order and stops at the first matching listener that returns true.
            // Null listeners and false results let the walk continue.
            for (node in applier.nodes) {
                if (node !is MarkerOverlay) {
                    continue
                }
                if (node.marker != marker) {
                    continue
                }
                val markerInfoListener = node.markerInfoListener
                if (markerInfoListener != null && markerInfoListener(marker) == true) {
                    break
                }
            }
            reply.writeNoException()
            return true
        }
        return false
    }
}
