/*
 * Feeds LatLng positions from the fused location provider into this producer: it registers a
 * location callback, stays suspended until the producer closes, then unregisters the callback.
 */
package app.speech

import android.annotation.SuppressLint
import android.os.Looper
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.Priority
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

@SuppressLint("MissingPermission")
internal suspend fun ProducerScope<LatLng>.collectLatLngUpdates(
    locationProvider: LocationProvider,
    navMode: Boolean
) {
    // Updates come every 1 s in nav mode, else 5 s. The fastest allowed rate is half that, e.g.
    // 2.5 s outside nav mode.
    val intervalMillis = if (navMode) 1_000L else 5_000L

    // High-accuracy priority; the half-interval minimum lets the app take faster fixes when they
    // are available.
    val locationRequest = LocationRequest.Builder(
        /* priority = */ Priority.PRIORITY_HIGH_ACCURACY,
        /* intervalMillis = */ intervalMillis
    ).setMinUpdateIntervalMillis(intervalMillis / 2).build()

    // Mode 1 makes the callback emit plain LatLng, which matches this scope's type.
    val callback = LocationUpdateCallback(
        producerScope = this@collectLatLngUpdates,
        mode = 1
    )

    // Delivery is on the main looper; lint's missing-permission check is suppressed, so location
    // permission must be granted before this runs.
    locationProvider.fusedLocationClient.requestLocationUpdates(
        locationRequest,
        callback,
        Looper.getMainLooper()
    )

    // Keeps the producer open until collection ends. Removing the callback then stops the updates.
    awaitClose {
        locationProvider.fusedLocationClient.removeLocationUpdates(callback)
    }
}
