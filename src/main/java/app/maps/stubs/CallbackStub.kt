package app.maps.stubs

import android.os.Parcel
import binder.RemoteBinder
import mapview.CallbackListener

/**
 * Binder stub for a callback that takes no arguments.
 */
abstract class CallbackStub(descriptor: String, version: Int) : RemoteBinder(descriptor, version) {

    final override fun onTransact(code: Int, data: Parcel, reply: Parcel): Boolean {
        if (code == 1) {
            val callback = (this as CallbackListener).listener.callback
            // A null callback is skipped; the caller still gets a no-exception reply.
            callback()?.invoke()
            reply.writeNoException()
            return true
        }
        return false
    }
}
