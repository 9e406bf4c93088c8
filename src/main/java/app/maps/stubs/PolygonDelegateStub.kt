package app.maps.stubs

import android.os.Parcel
import binder.RemoteBinder
import common.Preconditions
import delegate.ParcelUtils
import delegate.PolygonDelegate
import delegate.PolygonDelegateProxy
import mapview.PolygonClickListener

/**
 * Binder stub for a polygon event. Only code 1 is handled; other codes return false with the reply
 * untouched.
 */
abstract class PolygonDelegateStub(descriptor: String, version: Int) : RemoteBinder(descriptor, version) {

    final override fun onTransact(code: Int, data: Parcel, reply: Parcel): Boolean {
        if (code == 1) {
            val binder = data.readStrongBinder()
            val polygonDelegate =
                if (binder == null) {
                    null
                } else {
                    // An in-process delegate is used as is. A remote binder is wrapped in a proxy
                    // with the same descriptor.
                    val localBinder =
                        binder.queryLocalInterface(
                            "com.google.android.gms.maps.model.internal.IPolygonDelegate",
                        )
                    if (localBinder is PolygonDelegate) {
                        localBinder
                    } else {
                        PolygonDelegateProxy(
                            binder,
                            "com.google.android.gms.maps.model.internal.IPolygonDelegate",
                            3,
                        )
                    }
                }
            ParcelUtils.checkInterface(data)
            val stub = this as PolygonClickListener
            // A null binder throws here, before any success reply is written.
            Preconditions.checkNotNull(polygonDelegate)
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
