package app.maps.stubs

import android.os.Parcel
import binder.RemoteBinder
import com.google.android.gms.maps.model.LatLng
import delegate.ParcelUtils
import mapview.LatLngCallbackListener

/**
 * Binder stub forwarding a LatLng to a callback. Only code 1 is handled.
 */
abstract class LatLngCallbackStub(descriptor: String, version: Int) : RemoteBinder(descriptor, version) {

    final override fun onTransact(code: Int, data: Parcel, reply: Parcel): Boolean {
        if (code == 1) {
            val latLng = ParcelUtils.readParcelable(data, LatLng.CREATOR) as LatLng
            ParcelUtils.checkInterface(data)
            val callback = (this as LatLngCallbackListener).listener.callback
            // With no callback present, the position is discarded and success is still replied.
            callback()?.invoke(latLng)
            reply.writeNoException()
            return true
        }
        return false
    }
}
