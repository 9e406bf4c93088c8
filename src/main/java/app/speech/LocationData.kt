/*
 * Holds one location fix: position, speed in metres per second, and bearing.
 */
package app.speech

import com.google.android.gms.maps.model.LatLng

data class LocationData(
    val latLng: LatLng,
    val speedMps: Float,
    val gpsBearing: Float  // degrees 0-360, -1 if unavailable
)
