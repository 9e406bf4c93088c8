// Stand-in for play-services-maps' BitmapDescriptor and BitmapDescriptorFactory: an image for a
// marker, drawn by the GoogleMap stand-in.
package com.google.android.gms.maps.model

import android.graphics.Bitmap

class BitmapDescriptor internal constructor(val bitmap: Bitmap)

object BitmapDescriptorFactory {
    @JvmStatic
    fun fromBitmap(image: Bitmap) = BitmapDescriptor(image)
}
