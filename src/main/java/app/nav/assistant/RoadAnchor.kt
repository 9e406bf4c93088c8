package app.nav.assistant

import com.google.android.gms.maps.model.LatLng

/** A route step's road name and location. */
data class RoadAnchor(val name: String, val location: LatLng)
