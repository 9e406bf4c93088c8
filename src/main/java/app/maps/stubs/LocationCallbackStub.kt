package app.maps.stubs

import android.location.Location
import android.os.Parcel
import binder.RemoteBinder
import delegate.ParcelUtils
import mapview.LocationCallbackListener

/**
 * Binder stub forwarding a Location to a callback. Only code 1 is handled.
 */
abstract class LocationCallbackStub(descriptor: String, version: Int) : RemoteBinder(descriptor, version) {

    final override fun onTransact(code: Int, data: Parcel, reply: Parcel): Boolean {
        if (code == 1) {
            val location = ParcelUtils.readParcelable(data, Location.CREATOR) as Location
            ParcelUtils.checkInterface(data)
            val callback = (this as LocationCallbackListener).listener.callback
            // With no callback present, the location is dropped and success is still replied.
            callback()?.invoke(location)
            reply.writeNoException()
            return true
        }
        return false
    }
}
