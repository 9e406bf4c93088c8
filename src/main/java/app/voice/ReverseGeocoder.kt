/*
 * Turns a coordinate into a short address line using the platform Geocoder, the view model's
 * context and the default locale. It returns null when there is no address, no usable field, or
 * any exception.
 */
package app.voice

import android.location.Geocoder
import android.util.Log
import com.google.android.gms.maps.model.LatLng
import java.util.Locale
import kotlinx.coroutines.CoroutineScope

class ReverseGeocoder(
        private val viewModel: VoiceViewModel,
        private val loc: LatLng
    ) : suspend (CoroutineScope) -> String? {
        override suspend fun invoke(scope: CoroutineScope): String? = try {
            val geocoder = Geocoder(viewModel.context, Locale.getDefault())
            val addresses = geocoder.getFromLocation(loc.latitude, loc.longitude, 1)
            val addr = addresses?.firstOrNull()
            addr?.let {
                buildString {
                    it.subThoroughfare?.let { num -> append(num).append(" ") }
                    it.thoroughfare?.let { street -> append(street) }
                    // The elvis runs only when subLocality is null, because a non-null let returns
                    // the builder. At most one area name is appended, and subLocality wins.
                    it.subLocality?.let { area -> append(", ").append(area) }
                        ?: it.locality?.let { city -> append(", ").append(city) }
                }.trim().takeIf { it.isNotEmpty() }
            }
        } catch (e: Exception) {
            Log.w("VoiceViewModel", "Geocoder failed for emergency location: ${e.message}")
            null
        }
    }
