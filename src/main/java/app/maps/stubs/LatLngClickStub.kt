package app.maps.stubs

import android.os.Parcel
import binder.RemoteBinder
import com.google.android.gms.maps.model.LatLng
import delegate.ParcelUtils
import mapview.LatLngClickListener

/**
 * Binder stub forwarding a clicked map position. Only code 1 is handled.
 */
abstract class LatLngClickStub(descriptor: String, version: Int) : RemoteBinder(descriptor, version) {

    final override fun onTransact(code: Int, data: Parcel, reply: Parcel): Boolean {
        if (code == 1) {
            val latLng = ParcelUtils.readParcelable(data, LatLng.CREATOR) as LatLng
            ParcelUtils.checkInterface(data)
            val callback = (this as LatLngClickListener).listener.callback
            // If the provider yields no callback, the click is dropped but the reply still reports
            // success.
            callback()?.invoke(latLng)
            reply.writeNoException()
            return true
        }
        return false
    }
}
