// Stand-in for play-services-maps' com.google.android.gms.maps.model.LatLng (Google Play services
// can't run here): a latitude/longitude pair in degrees, latitude clamped to [-90, 90] and
// longitude wrapped into [-180, 180), as the maps model does.
package com.google.android.gms.maps.model

class LatLng(latitude: Double, longitude: Double) : java.io.Serializable {
    @JvmField val latitude: Double = latitude.coerceIn(-90.0, 90.0)
    @JvmField val longitude: Double =
        if (longitude in -180.0..<180.0) longitude else ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0

    override fun equals(other: Any?) = other is LatLng && latitude == other.latitude && longitude == other.longitude
    override fun hashCode() = 31 * latitude.hashCode() + longitude.hashCode()
    override fun toString() = "lat/lng: ($latitude,$longitude)"
}
