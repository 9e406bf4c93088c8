// Stand-in for play-services-location's LocationCallback: receives each batch of fixes.
package com.google.android.gms.location

/**
 * Lacks onLocationAvailability, which the library class also offers.
 */
abstract class LocationCallback {
    open fun onLocationResult(result: LocationResult) = Unit
}
