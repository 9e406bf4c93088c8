package app.maps.stubs

import android.os.Parcel
import binder.RemoteBinder
import common.Preconditions
import delegate.GroundOverlayDelegate
import delegate.GroundOverlayDelegateProxy
import delegate.ParcelUtils
import mapview.GroundOverlayClickListener

/**
 * Binder stub for a ground overlay event. Code 1 is the only handled transaction; other codes
 * return false and write nothing to the reply.
 */
abstract class GroundOverlayDelegateStub(descriptor: String, version: Int) : RemoteBinder(descriptor, version) {

    final override fun onTransact(code: Int, data: Parcel, reply: Parcel): Boolean {
        if (code == 1) {
            val binder = data.readStrongBinder()
            val groundOverlayDelegate =
                if (binder == null) {
                    null
                } else {
                    // Uses the in-process delegate when the binder has one. Otherwise the remote
                    // binder is wrapped in a proxy with the same descriptor.
                    val localBinder =
                        binder.queryLocalInterface(
                            "com.google.android.gms.maps.model.internal.IGroundOverlayDelegate",
                        )
                    if (localBinder is GroundOverlayDelegate) {
                        localBinder
                    } else {
                        GroundOverlayDelegateProxy(
                            binder,
                            "com.google.android.gms.maps.model.internal.IGroundOverlayDelegate",
                            3,
                        )
                    }
                }
            ParcelUtils.checkInterface(data)
            val stub = this as GroundOverlayClickListener
            // A null binder fails here, so no success reply is written for it.
            Preconditions.checkNotNull(groundOverlayDelegate)
            val applier = stub.listener.applier
            // Walks the nodes without acting on any of them.
            for (node in applier.nodes) {
            }
            reply.writeNoException()
            return true
        }
        return false
    }
}
