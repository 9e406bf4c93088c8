package app.maps.stubs

import android.os.Parcel
import binder.RemoteBinder
import delegate.ParcelUtils
import delegate.PolylineDelegate
import delegate.PolylineDelegateProxy
import mapcompose.PolylineOverlay
import mapview.PolylineClickListener
import model.PolylineId

/**
 * Routes a polyline click to overlay nodes holding the same polyline. Only code 1 is handled.
 */
abstract class PolylineDelegateStub(descriptor: String, version: Int) : RemoteBinder(descriptor, version) {

    final override fun onTransact(code: Int, data: Parcel, reply: Parcel): Boolean {
        if (code == 1) {
            val binder = data.readStrongBinder()
            val polylineDelegate =
                if (binder == null) {
                    null
                } else {
                    // Uses the local delegate when available. Otherwise the remote binder is
                    // wrapped in a proxy with the same descriptor.
                    val localBinder =
                        binder.queryLocalInterface(
                            "com.google.android.gms.maps.model.internal.IPolylineDelegate",
                        )
                    if (localBinder is PolylineDelegate) {
                        localBinder
                    } else {
                        PolylineDelegateProxy(
                            binder,
                            "com.google.android.gms.maps.model.internal.IPolylineDelegate",
                            3,
                        )
                    }
                }
            ParcelUtils.checkInterface(data)
            val stub = this as PolylineClickListener
            // A null binder is not rejected here; it is passed on inside the PolylineId as is.
            val polyline = PolylineId(polylineDelegate)
            val applier = stub.listener.applier
            // The first matching node whose listener returns true stops the walk. Null listeners
            // and false results let later matches see it.
            for (node in applier.nodes) {
                if (node !is PolylineOverlay) {
                    continue
                }
                if (node.polyline != polyline) {
                    continue
                }
                val clickListener = node.clickListener
                if (clickListener != null && clickListener(polyline) == true) {
                    break
                }
            }
            reply.writeNoException()
            return true
        }
        return false
    }
}
