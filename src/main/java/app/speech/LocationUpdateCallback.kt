/*
 * Turns location-service callbacks into channel sends on a callbackFlow's producer scope. The mode
 * picks the element type: mode 0 builds a LocationData, and any other value sends only the LatLng.
 * The unchecked casts only hold when the scope's element type matches the mode.
 */
package app.speech

import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.channels.ProducerScope

internal class LocationUpdateCallback(
    private val producerScope: ProducerScope<*>,
    private val mode: Int  // 0 = emits LocationData, otherwise LatLng
) : LocationCallback() {
    override fun onLocationResult(result: LocationResult) {
        when (mode) {
            0 -> {
                // A result with no last location is dropped and nothing is sent.
                val loc = result.lastLocation ?: return
                // A missing speed becomes 0 and a missing bearing becomes -1, as LocationData
                // documents.
                val data = LocationData(
                    latLng = LatLng(loc.latitude, loc.longitude),
                    speedMps = if (loc.hasSpeed()) loc.speed else 0f,
                    gpsBearing = if (loc.hasBearing()) loc.bearing else -1f
                )
                (producerScope as ProducerScope<LocationData>).trySend(data)
            }
            else -> {
                // trySend does not suspend inside this callback, so a fix is lost if the channel
                // cannot take it.
                val loc = result.lastLocation ?: return
                (producerScope as ProducerScope<LatLng>).trySend(LatLng(loc.latitude, loc.longitude))
            }
        }
    }
}
