package app.navigation.ui3

import app.speech.LocationData
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.flow.emptyFlow
import kotlin.jvm.internal.Ref

/**
 * Seeds [MapUiState] with the last known fix, then collects high-accuracy location
 * updates into it through a [LocationUpdateCollector].
 */
internal class LocationTracker(private val viewModel: MapViewModel) {
    suspend fun run() {
        // Seed the location with the last known fix before live updates arrive.
        viewModel.locationProvider.getLastLatLng()?.let { last ->
            viewModel.lastUpdateTimeMillis = System.currentTimeMillis()
            // Setting lastUpdateTimeMillis starts the staleness clock from the seeded fix.
            viewModel.mutableState.value = viewModel.mutableState.value.copy(userLocation = last)
        }
        // Each run gets a fresh holder, so the first live fix has no previous fix to derive a
        // bearing from.
        val lastLocation = Ref.ObjectRef<LatLng>()
        // Empty flow while location permission hasn't been granted.
        val updates = if (viewModel.locationProvider.hasLocationPermission()) {
            viewModel.locationProvider.getHighAccuracyLocationUpdates()
        } else {
            // Permission is checked once here. Without it the empty flow completes immediately and
            // run() returns.
            emptyFlow<LocationData>()
        }
        updates.collect(LocationUpdateCollector(viewModel, lastLocation))
    }
}
