package app.maps.stubs

import android.os.Parcel
import binder.RemoteBinder
import delegate.ParcelUtils
import mapview.ProjectionCallbackListener
import model.ProjectionParcel

/**
 * Binder stub forwarding a ProjectionParcel to a callback. Only code 1 is handled.
 */
abstract class ProjectionCallbackStub(descriptor: String, version: Int) : RemoteBinder(descriptor, version) {

    final override fun onTransact(code: Int, data: Parcel, reply: Parcel): Boolean {
        if (code == 1) {
            val projectionParcel =
                ParcelUtils.readParcelable(data, ProjectionParcel.CREATOR) as ProjectionParcel
            ParcelUtils.checkInterface(data)
            val callback = (this as ProjectionCallbackListener).listener.callback
            // A null callback skips delivery, yet the caller still receives a no-exception reply.
            callback()?.invoke(projectionParcel)
            reply.writeNoException()
            return true
        }
        return false
    }
}
