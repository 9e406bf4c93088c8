package app.navigation.ui3

import app.speech.LocationData
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Collects location fixes: records the update time and writes the derived
 * `userLocation`/`currentBearing`/`speedMph` into [MapUiState].
 * [lastLocation] holds the previous fix between emissions.
 */
internal class LocationUpdateCollector(
    private val viewModel: MapViewModel,
    private val lastLocation: Ref.ObjectRef<LatLng>,
) : FlowCollector<LocationData> {
    override suspend fun emit(value: LocationData) {
        val latLng = value.latLng
        viewModel.lastUpdateTimeMillis = System.currentTimeMillis()

        // Distance moved since the previous fix, in metres (flat-earth approximation).
        val distMoved = lastLocation.element?.let { last ->
            val dy = (latLng.latitude - last.latitude) * 111_111.0
            // Longitude degrees shrink with cos(latitude). At 60°, 0.0001° of longitude is about
            // 5.6 m.
            val dx = (latLng.longitude - last.longitude) * 111_111.0 * cos(Math.toRadians(last.latitude))
            sqrt(dx * dx + dy * dy)
        } ?: 0.0

        // Movement-derived bearing, only computed when the fix carries no bearing.
        val bearing = when {
            // A negative gpsBearing means the fix carries no bearing.
            value.gpsBearing >= 0f -> value.gpsBearing
            // Won't derive a direction on tiny movements.
            distMoved < 3.0 || lastLocation.element == null -> viewModel.mutableState.value.currentBearing
            else -> {
                // This is the initial great-circle bearing from the previous fix, normalised to
                // 0–360°. Due east gives 90.
                val lat1 = Math.toRadians(lastLocation.element!!.latitude)
                val lat2 = Math.toRadians(latLng.latitude)
                val dLng = Math.toRadians(latLng.longitude - lastLocation.element!!.longitude)
                val y = sin(dLng) * cos(lat2)
                val x = cos(lat1) * sin(lat2) - sin(lat1) * cos(lat2) * cos(dLng)
                ((Math.toDegrees(atan2(y, x)) + 360) % 360).toFloat()
            }
        }
        // m/s to mph.
        val rawMph = value.speedMps * 2.237f

        // The fix is stored before the state write, so the next emission measures from it even
        // when no bearing was derived.
        lastLocation.element = latLng
        // Any fix marks GPS as fresh at once, without waiting for the next 5s stale check. Speed
        // is written unsmoothed, so 10 m/s becomes 22.37 mph.
        viewModel.mutableState.value = viewModel.mutableState.value.copy(
            userLocation = latLng,
            currentBearing = bearing,
            speedMph = rawMph,
            isGpsStale = false
        )
    }
}
