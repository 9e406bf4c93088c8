package app.maps.stubs

import android.os.Parcel
import binder.RemoteBinder
import delegate.MarkerDelegateFactory
import delegate.ParcelUtils
import mapcompose.MarkerOverlay
import mapview.MarkerBooleanListener
import model.MarkerId

/**
 * Like the other marker stubs, but it reports back whether any listener handled the event.
 */
abstract class MarkerBooleanStub(descriptor: String, version: Int) : RemoteBinder(descriptor, version) {

    final override fun onTransact(code: Int, data: Parcel, reply: Parcel): Boolean {
        // Stays false unless a matching node's listener returns true. No match, a null listener or
        // a false result all reply 0.
        var booleanResult = false
        if (code == 1) {
            val markerDelegate = MarkerDelegateFactory.asInterface(data.readStrongBinder())
            ParcelUtils.checkInterface(data)
            val stub = this as MarkerBooleanListener
            val marker = MarkerId(markerDelegate)
            val applier = stub.listener.applier
            for (node in applier.nodes) {
                if (node !is MarkerOverlay) {
                    continue
                }
                if (node.marker != marker) {
                    continue
                }
                val markerBooleanListener = node.markerBooleanListener
                if (markerBooleanListener != null && markerBooleanListener(marker) == true) {
                    booleanResult = true
                    break
                }
            }
            reply.writeNoException()
            // The handled flag follows the no-exception header as an int: 1 for true, 0 for false.
            reply.writeInt(if (booleanResult) 1 else 0)
            return true
        }
        return false
    }
}
