/*
 * Produces sort keys for POIs: mode 0 ranks by open-now status, and any other mode uses the
 * estimated detour minutes.
 */
package app.route

import com.raltadex.app.domain.model.POI

class PoiSortKeyFunction(private val mode: Int) : (POI) -> Any? {
    companion object {
        val OPEN_STATUS: PoiSortKeyFunction = PoiSortKeyFunction(0)
        val DETOUR_MINUTES: PoiSortKeyFunction = PoiSortKeyFunction(1)
    }

    override fun invoke(poi: POI): Any? = sortKey(poi)
    fun sortKey(poi: POI): Int? = when (mode) {
        // Open sorts first (0), unknown next (1) and closed last (2).
        0 -> when (poi.isOpenNow) { true -> 0; null -> 1; else -> 2 }
        else -> poi.estimatedDetourMinutes
    }
}
