package app.maps.stubs

import android.os.Parcel
import binder.RemoteBinder
import delegate.MarkerDelegateFactory
import delegate.ParcelUtils
import dynamic.BitmapHandleStub
import mapcompose.ContentLambda
import mapcompose.MarkerInfoWindowAdapter
import mapview.ComposeOverlayListener
import model.MarkerId
import platform.ComposeContentView
import runtime.ComposableContent
import viewutils.addComposeView

/**
 * Binder stub that builds compose views for marker info windows. Code 1 uses the overlay's
 * infoContent and code 2 its infoWindow.
 */
abstract class ComposeOverlayStub(descriptor: String, version: Int) : RemoteBinder(descriptor, version) {

    final override fun onTransact(code: Int, data: Parcel, reply: Parcel): Boolean {
        // Stays null when no overlay matches the marker or the chosen content is null. The reply
        // then carries a handle wrapping null.
        var composeView: ComposeContentView? = null
        when (code) {
            1 -> {
                val markerDelegate = MarkerDelegateFactory.asInterface(data.readStrongBinder())
                ParcelUtils.checkInterface(data)
                val stub = this as ComposeOverlayListener
                val marker = MarkerId(markerDelegate)
                // The listener must be a MarkerInfoWindowAdapter; any other type fails this cast
                // with ClassCastException.
                val adapter = stub.listener as MarkerInfoWindowAdapter
                val overlay = adapter.markerFinder(marker)
                if (overlay != null) {
                    val infoContent = overlay.infoContent
                    if (infoContent != null) {
                        val mapView = adapter.mapView
                        val context = mapView.context
                        composeView = ComposeContentView(context)
                        val content = ContentLambda(infoContent, marker, 1)
                        composeView.setContent(ComposableContent(-742372995, content, true))
                        // The view is attached to the map view with the overlay's parent context
                        // before its handle is returned.
                        addComposeView(mapView, composeView, overlay.parentContext)
                    }
                }
                // Wrapping happens in both outcomes, so the caller always receives a handle after
                // the no-exception header.
                val viewHandle = BitmapHandleStub(composeView)
                reply.writeNoException()
                ParcelUtils.writeResult(reply, viewHandle)
            }
            2 -> {
                val markerDelegate = MarkerDelegateFactory.asInterface(data.readStrongBinder())
                ParcelUtils.checkInterface(data)
                val stub = this as ComposeOverlayListener
                val marker = MarkerId(markerDelegate)
                val adapter = stub.listener as MarkerInfoWindowAdapter
                val overlay = adapter.markerFinder(marker)
                if (overlay != null) {
                    val infoWindow = overlay.infoWindow
                    if (infoWindow != null) {
                        val mapView = adapter.mapView
                        val context = mapView.context
                        composeView = ComposeContentView(context)
                        val content = ContentLambda(infoWindow, marker, 0)
                        // Mirrors code 1, using infoWindow, content argument 0 and its own fixed
                        // key.
                        composeView.setContent(ComposableContent(1508359207, content, true))
                        addComposeView(mapView, composeView, overlay.parentContext)
                    }
                }
                val viewHandle = BitmapHandleStub(composeView)
                reply.writeNoException()
                ParcelUtils.writeResult(reply, viewHandle)
            }
            else -> return false
        }
        return true
    }
}
