// Stand-in for play-services-maps' CameraPosition (Google Play services can't run here): where the
// map camera looks, how far it is zoomed, tilted and turned.
package com.google.android.gms.maps.model

/**
 * Unchecked tilt and bearing; the library validates tilt and wraps bearing.
 */
class CameraPosition(
    @JvmField val target: LatLng,
    @JvmField val zoom: Float,
    @JvmField val tilt: Float,
    @JvmField val bearing: Float,
) : java.io.Serializable {
    override fun equals(other: Any?) = other is CameraPosition && target == other.target &&
        zoom == other.zoom && tilt == other.tilt && bearing == other.bearing
    override fun hashCode() = ((target.hashCode() * 31 + zoom.hashCode()) * 31 + tilt.hashCode()) * 31 + bearing.hashCode()
    override fun toString() = "CameraPosition{target=$target, zoom=$zoom, tilt=$tilt, bearing=$bearing}"
}
