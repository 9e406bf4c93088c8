/*
 * Wraps a fused location client to check location permission, read the last known position and
 * expose location updates as flows. getLastLatLng checks permission before it suspends on the
 * client's last-location task. It returns null when permission is missing or no location is
 * cached. Both update flows pass this provider and a navMode flag to helpers, and getLatLngUpdates
 * always passes navMode = true.
 */
package app.speech

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

class LocationProvider(
    private val context: Context,
    val fusedLocationClient: FusedLocationProviderClient
) {

    /**
     * True when either fine or coarse location is granted, so coarse alone is enough.
     */
    fun hasLocationPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            context, Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED ||
        ContextCompat.checkSelfPermission(
            context, Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    @SuppressLint("MissingPermission")
    suspend fun getLastLatLng(): LatLng? {
        // Without this check, the lastLocation call below would run without a granted permission.
        if (!hasLocationPermission()) return null

        // await suspends until the task completes, and the result is null when no location is
        // cached.
        val location = fusedLocationClient.lastLocation.await()
        return location?.let {
            LatLng(it.latitude, it.longitude)
        }
    }

    /** Fixes with speed and bearing, every 5 s (every 1 s in [navMode]), while collected. */
    fun getHighAccuracyLocationUpdates(navMode: Boolean = false): Flow<LocationData> =
        callbackFlow { collectLocationUpdates(this@LocationProvider, navMode) }

    /** Positions every second for navigation, while collected. */
    fun getLatLngUpdates(): Flow<LatLng> =
        callbackFlow { collectLatLngUpdates(this@LocationProvider, navMode = true) }
}
