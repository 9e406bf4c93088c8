package app.voice

import android.util.Log
import com.raltadex.app.domain.model.NavigationState
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
     * Reverse-geocodes the user's location, asks the assistant to describe it
     * and speaks the result as an emergency message.
     */
    class EmergencyLocationAlert(
        private val navigationState: NavigationState?,
        private val fallbackLocation: LatLng?,
        private val bearing: Float,
        private val viewModel: VoiceViewModel,
    ) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            // Navigation's live user location wins over the fallback, and with neither present
            // nothing is spoken.
            val loc = navigationState?.userLocation ?: fallbackLocation ?: return
            // Reverse-geocode the GPS so the alert can speak a real street/landmark.
            // Off-main (withContext).
            val geocoded = withContext(Dispatchers.IO, ReverseGeocoder(viewModel, loc))
            Log.d(
                "VoiceViewModel",
                "Emergency location: geocoded=\"$geocoded\" gps=${loc.latitude},${loc.longitude} bearing=$bearing")
            // A null geocoded address is still passed on, so the description can rest on
            // coordinates and bearing alone.
            val message = viewModel.navigationAssistant.describeEmergencyLocation(loc, geocoded, bearing)
            viewModel.ttsManager.speak(message, isEmergency = true)
        }
    }
