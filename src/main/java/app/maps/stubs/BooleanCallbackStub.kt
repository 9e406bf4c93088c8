package app.maps.stubs

import android.os.Parcel
import binder.RemoteBinder
import delegate.ParcelUtils
import mapview.BooleanCallbackListener

/**
 * Binder stub asking a callback for a yes/no answer. Only code 1 is handled.
 */
abstract class BooleanCallbackStub(descriptor: String, version: Int) : RemoteBinder(descriptor, version) {

    final override fun onTransact(code: Int, data: Parcel, reply: Parcel): Boolean {
        if (code == 1) {
            val callback = (this as BooleanCallbackListener).listener.callback
            val function = callback()
            // A missing callback counts as false.
            val booleanResult = if (function != null) function() else false
            reply.writeNoException()
            val parcelFlags = ParcelUtils.writeFlags
            // The answer follows the header as an int: 1 for true, 0 for false.
            reply.writeInt(if (booleanResult) 1 else 0)
            return true
        }
        return false
    }
}
