// Stand-in for play-services-location's LocationResult: a batch of fixes, oldest first.
package com.google.android.gms.location

import android.location.Location

class LocationResult private constructor(val locations: List<Location>) {
    val lastLocation: Location? get() = locations.lastOrNull()

    companion object {
        @JvmStatic
        fun create(locations: List<Location>) = LocationResult(locations)
    }
}
