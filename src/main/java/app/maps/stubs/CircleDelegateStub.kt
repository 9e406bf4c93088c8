package app.maps.stubs

import android.os.Parcel
import binder.RemoteBinder
import common.Preconditions
import delegate.CircleDelegate
import delegate.CircleDelegateProxy
import delegate.ParcelUtils
import mapview.CircleClickListener

/**
 * Binder stub for a circle event. Only transaction code 1 is handled; any other code returns false
 * and leaves the reply untouched.
 */
abstract class CircleDelegateStub(descriptor: String, version: Int) : RemoteBinder(descriptor, version) {

    final override fun onTransact(code: Int, data: Parcel, reply: Parcel): Boolean {
        if (code == 1) {
            val binder = data.readStrongBinder()
            val circleDelegate =
                if (binder == null) {
                    null
                } else {
                    // A delegate that lives in this process is used directly. A remote one is
                    // wrapped in a proxy with the same descriptor.
                    val localBinder =
                        binder.queryLocalInterface(
                            "com.google.android.gms.maps.model.internal.ICircleDelegate",
                        )
                    if (localBinder is CircleDelegate) {
                        localBinder
                    } else {
                        CircleDelegateProxy(
                            binder,
                            "com.google.android.gms.maps.model.internal.ICircleDelegate",
                            3,
                        )
                    }
                }
            ParcelUtils.checkInterface(data)
            val stub = this as CircleClickListener
            // A null binder throws here, before any success reply is written.
            Preconditions.checkNotNull(circleDelegate)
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
