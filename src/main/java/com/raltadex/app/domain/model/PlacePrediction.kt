package com.raltadex.app.domain.model

// ═══════════════════════════════════════════════════════════════
//  PLACE PREDICTION  (Autocomplete suggestion)
// ═══════════════════════════════════════════════════════════════

/**
 * A location suggestion while typing, without coordinates.
 */
data class PlacePrediction(
    val placeId: String,
    val primaryText: String,       // e.g. "Alcatraz Island"
    val secondaryText: String,     // e.g. "San Francisco, CA"
    val fullText: String = "$primaryText, $secondaryText",
    val distanceMeters: Int? = null
)
