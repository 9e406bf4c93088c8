/*
 * Streams LocationData, rather than bare LatLng, from the fused location provider into this
 * producer, with the same request settings as collectLatLngUpdates and the same
 * register-then-await-close lifecycle.
 */
package app.speech

import android.annotation.SuppressLint
import android.os.Looper
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.Priority
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

@SuppressLint("MissingPermission")
internal suspend fun ProducerScope<LocationData>.collectLocationUpdates(
    locationProvider: LocationProvider,
    navMode: Boolean
) {
    // Updates come every 1 s in nav mode, otherwise every 5 s. The minimum interval is half of
    // that, e.g. 500 ms.
    val intervalMillis = if (navMode) 1_000L else 5_000L

    // High accuracy, with the half-interval minimum capping how fast updates may come when other
    // clients request more often.
    val locationRequest = LocationRequest.Builder(
        /* priority = */ Priority.PRIORITY_HIGH_ACCURACY,
        /* intervalMillis = */ intervalMillis
    ).setMinUpdateIntervalMillis(intervalMillis / 2).build()

    // The shared callback class, here with mode 0 and this LocationData producer.
    val callback = LocationUpdateCallback(
        producerScope = this@collectLocationUpdates,
        mode = 0
    )

    // Callbacks run on the main looper. The location permission must already be held, since lint
    // is suppressed.
    locationProvider.fusedLocationClient.requestLocationUpdates(
        locationRequest,
        callback,
        Looper.getMainLooper()
    )

    // Suspends until the flow is cancelled, then unregisters the callback so updates stop.
    awaitClose {
        locationProvider.fusedLocationClient.removeLocationUpdates(callback)
    }
}
