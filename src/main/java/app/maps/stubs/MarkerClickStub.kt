package app.maps.stubs

import android.os.Parcel
import binder.RemoteBinder
import delegate.MarkerDelegateFactory
import delegate.ParcelUtils
import mapcompose.MarkerOverlay
import mapview.MarkerClickListener
import model.MarkerId

/**
 * Routes a marker click to the overlay nodes that hold the same marker. Only code 1 is handled.
 */
abstract class MarkerClickStub(descriptor: String, version: Int) : RemoteBinder(descriptor, version) {

    final override fun onTransact(code: Int, data: Parcel, reply: Parcel): Boolean {
        if (code == 1) {
            val markerDelegate = MarkerDelegateFactory.asInterface(data.readStrongBinder())
            ParcelUtils.checkInterface(data)
            val stub = this as MarkerClickListener
            val marker = MarkerId(markerDelegate)
            val applier = stub.listener.applier
            // Matching nodes are asked in node order. The first listener returning true stops the
            // walk; a null listener or a false result lets later matches see the click.
            for (node in applier.nodes) {
                if (node !is MarkerOverlay) {
                    continue
                }
                if (node.marker != marker) {
                    continue
                }
                val markerClickListener = node.markerClickListener
                if (markerClickListener != null && markerClickListener(marker) == true) {
                    break
                }
            }
            reply.writeNoException()
            return true
        }
        return false
    }
}
