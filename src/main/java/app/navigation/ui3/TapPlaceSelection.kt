package app.navigation.ui3

import com.raltadex.app.domain.model.PlaceResult
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Resolves a map tap at [point] to a pending destination: reverse-geocodes the readable address
 * off the main thread, falling back to the raw coordinates when nothing comes back, then stores a
 * synthetic tapped [PlaceResult] in [MapUiState.tappedLocation].
 */
internal suspend fun MapViewModel.tapPlaceSelection(point: LatLng) {
    // The geocoder blocks, hence IO. A null result falls back to coordinates, so a place is always
    // stored.
    val (name, address) = withContext(Dispatchers.IO) {
        reverseGeocode(point) ?: ("Selected Location" to "${point.latitude}, ${point.longitude}")
    }
    mutableState.value = mutableState.value.copy(
        tappedLocation = PlaceResult(
            placeId = "tapped_${point.latitude}_${point.longitude}",
            name = name,
            address = address,
            latLng = point
        )
    )
}
