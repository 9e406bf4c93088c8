/*
 * Bundles a query with its ranked POIs, the claudeNarration text and the allRawResults list.
 */
package com.raltadex.app.domain.model

data class POISearchResult(
    val query:          String,
    val rankedPOIs:     List<POI>,
    val claudeNarration: String,
    val allRawResults:  List<POI>
)
