// Stand-in for maps-compose's CameraPositionState (Google Play services can't run here): the
// camera of the GoogleMap stand-in; animate applies the update at once.
package com.google.maps.android.compose

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.setValue
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng

class CameraPositionState(position: CameraPosition = CameraPosition(LatLng(0.0, 0.0), 0f, 0f, 0f)) {
    var position: CameraPosition by mutableStateOf(position)

    /**
     * Jumps to the new position at once, ignoring durationMs; maps-compose animates over that
     * time.
     */
    suspend fun animate(update: CameraUpdate, durationMs: Int = Int.MAX_VALUE) {
        position = update.apply(position)
    }

    companion object {
        val Saver: Saver<CameraPositionState, CameraPosition> = Saver(
            save = { it.position },
            restore = { CameraPositionState(it) }
        )
    }
}

/** A marker's place on the map. */
class MarkerState(position: LatLng = LatLng(0.0, 0.0)) {
    var position: LatLng by mutableStateOf(position)
}
