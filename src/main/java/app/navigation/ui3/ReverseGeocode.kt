/*
 * Looks up at most one address for the point and turns it into a display name and a comma-joined
 * address line. The name prefers featureName, then thoroughfare, then a fixed label.
 */
package app.navigation.ui3

import android.location.Geocoder
import android.util.Log
import com.google.android.gms.maps.model.LatLng
import java.util.Locale

/**
 * Resolves [point] to a (name, address) pair via the on-device [Geocoder], or null when the
 * geocoder fails or returns no address.
 */
internal suspend fun MapViewModel.reverseGeocode(point: LatLng): Pair<String, String>? {
    return try {
        val geocoder = Geocoder(application, Locale.getDefault())
        @Suppress("DEPRECATION")
        val addresses = geocoder.getFromLocation(point.latitude, point.longitude, 1)
        val address = addresses?.firstOrNull() ?: return null
        
        val name = address.featureName ?: address.thoroughfare ?: "Selected Location"
        val addressLine = buildString {
            // Street number then street, so "12" and "Main St" give "12 Main St"; a number alone
            // leaves "12 ", which trim cuts to "12".
            if (!address.subThoroughfare.isNullOrBlank()) append("${address.subThoroughfare} ")
            if (!address.thoroughfare.isNullOrBlank()) append(address.thoroughfare)
        }.trim().takeIf { it.isNotBlank() }
        val locality = address.locality ?: address.subAdminArea
        // Null parts are dropped before joining; when all three are missing, the raw coordinates
        // are shown instead.
        val fullAddr = listOfNotNull(addressLine, locality, address.adminArea)
            .joinToString(", ")
            .ifBlank { "${point.latitude}, ${point.longitude}" }
            
        name to fullAddr
    } catch (e: Exception) {
        Log.w("MapViewModel", "Reverse geocode failed", e)
        null
    }
}
