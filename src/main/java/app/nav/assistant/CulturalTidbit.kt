package app.nav.assistant

import com.google.android.gms.maps.model.LatLng

/**
 * Cultural tidbit: the text to say, with an optional keyword or map location that triggers it.
 */
data class CulturalTidbit(
    /** Text the Stranger says when this tidbit is triggered. */
    val text: String,
    /** Optional keyword that triggers this tidbit. */
    val triggerKeyword: String? = null,
    /** Optional map location that triggers this tidbit. */
    val location: LatLng? = null,
    /** Range in meters for the location trigger. Default ~1000 ft. */
    val triggerRadiusMeters: Int = 305
)
