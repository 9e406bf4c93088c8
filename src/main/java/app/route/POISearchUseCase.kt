package app.route

import android.util.Log
import app.nav.assistant.NavigationAssistant
import app.nav.assistant.RouteQueryParser
import app.poi.CorridorPoiRepository
import app.poi.PoiRepository
import com.raltadex.app.domain.model.NavigationState
import com.raltadex.app.domain.model.POI
import com.raltadex.app.domain.model.POISearchResult
import com.raltadex.app.domain.model.Route
import com.google.android.gms.maps.model.LatLng

/**
 * POISearchUseCase — Rich POI search that returns a structured result containing
 * both a driver-friendly voice response AND the full POI list for the map.
 */
class POISearchUseCase(
    private val poiRepository: PoiRepository,
    private val intentParser: RouteQueryParser,
    private val navigationAssistant: NavigationAssistant
) {

    companion object {
        /**
         * Build a driver-friendly voice response from the POI list directly.
         * Prefers open places; mentions the street; gives an approximate travel time.
         * Used as fallback when Claude is unavailable.
         */
        private fun describePois(placeType: String, pois: List<POI>): String {
            // Unknown hours (null) count as open here; only places explicitly marked closed are
            // skipped.
            val open = pois.filter { it.isOpenNow != false }
            // If every place is closed, the first three are described anyway, so the reply never
            // names zero places while the list is non-empty.
            val top = open.take(3).ifEmpty { pois.take(3) }

            if (top.isEmpty()) {
                return "I couldn't find any $placeType on your route."
            }

            return buildString {
                // The count is the whole list, including closed places, not just the ones
                // described.
                append("I found ${pois.size} $placeType along your route. ")
                top.forEachIndexed { i, poi ->
                    val label = when (i) {
                        0 -> "The nearest"
                        1 -> "Next up"
                        else -> "Also"
                    }
                    // Keeps the text before the first comma, e.g. "12 Main St, Springfield" gives
                    // "12 Main St".
                    val street = poi.address.split(",").firstOrNull()?.trim() ?: poi.address
                    // Travel time is taken as half the detour, at least 1 minute: 7 gives 3, and 1
                    // gives 0, which is raised to 1.
                    val travelMin = (poi.estimatedDetourMinutes / 2).coerceAtLeast(1)
                    val detourLabel = if (poi.estimatedDetourMinutes <= 1) "about a 1-minute detour"
                    else "a ${poi.estimatedDetourMinutes}-minute detour"
                    append("$label is ${poi.name} on $street, about $travelMin minutes from here with $detourLabel. ")
                }
                append("Want me to route you to one?")
            }
        }
    }

    /**
     * Search for POIs along the current route and return a rich result.
     *
     * @param query Natural language query (e.g. "find gas stations")
     * @param navigationState Current navigation state (for route/step context)
     * @param currentLocation Driver's current location
     * @param currentRoute Current active route
     * @return [POISearchResult] with voice response + POI list
     */
    suspend fun searchPois(
        query: String,
        navigationState: NavigationState?,
        currentLocation: LatLng?,
        currentRoute: Route?
    ): Result<POISearchResult> = runCatching {
        val route = currentRoute
            ?: error("No active route for POI search")

        // Without a live location, the first step's start stands in for the search. The agent
        // still receives the possibly null location.
        val origin = currentLocation
            ?: route.steps.firstOrNull()?.startLatLng
            ?: error("No current location available")

        // Short queries containing a space are used as-is; everything else is normalized by the agent
        val normalizedQuery = if (query.length > 20 || !query.contains(' ')) {
            // If the agent returns a blank string, the trailing ifBlank falls back to the raw
            // query.
            navigationAssistant.normalizePoiQuery(query)
        } else {
            query
        }.ifBlank { query }

        val placeType = intentParser.findPlaceType(normalizedQuery)
        // With no recognised place type, the search uses the generic type plus the query as free
        // text.
        val includedTypes = placeType?.let { listOf(it) } ?: listOf("establishment")
        val useTextSearch = placeType == null
        val searchKeyword = if (useTextSearch) normalizedQuery else null

        Log.d("POISearchUseCase", "POI search: raw='$query' normalized='$normalizedQuery' types=$includedTypes textSearch=$useTextSearch")

        // Corridor-based search along remaining route polyline
        val remainingPolyline = if (navigationState != null) {
            // An index past the last step leaves no points, and the full route polyline is used
            // instead.
            val remaining = route.steps.drop(navigationState.currentStepIndex)
            val points = remaining.flatMap { it.polylinePoints }
            points.ifEmpty { route.polylinePoints }
        } else {
            route.polylinePoints
        }

        // A repository of another type throws here; runCatching turns that into a failed Result. A
        // failed corridor search is treated as no results instead.
        val corridorPois = (poiRepository as CorridorPoiRepository).searchCorridor(
            routePoints = remainingPolyline,
            userLocation = origin,
            types = includedTypes,
            keyword = searchKeyword,
            radiusMeters = 8_000.0,
            maxDetourMeters = 80_000.0
        ).getOrDefault(emptyList())

        // An empty search returns before asking the agent, so no prompt is built for an empty
        // list.
        if (corridorPois.isEmpty()) {
            return@runCatching POISearchResult(
                query = normalizedQuery,
                rankedPOIs = emptyList(),
                claudeNarration = "I couldn't find any $normalizedQuery on your route. Want me to search a wider area?",
                allRawResults = emptyList()
            )
        }

        // Sort: open first, then ascending detour time
        val sorted = corridorPois
            .sortedWith(
                compareBy<POI>({ it.isOpenNow != true }, { it.estimatedDetourMinutes })
            )

        // Build POI list for Claude (top 8)
        val poiListForClaude = sorted.take(8).mapIndexed { i, poi ->
            val openStatus = when (poi.isOpenNow) {
                true -> "open"
                false -> "CLOSED"
                else -> "hours unknown"
            }
            "${i + 1}. ${poi.name} — ${poi.formattedRating()}, $openStatus, ${poi.formattedDetour()}, ${poi.formattedDistance()}, address: ${poi.address}"
        }.joinToString("\n")

        // Build Claude prompt
        val prompt = buildString {
            append("The driver asked to find: \"$normalizedQuery\"\n")
            if (navigationState != null) {
                append("Route: ${navigationState.activeRoute.originAddress} → ${navigationState.activeRoute.destinationAddress}\n")
                // Integer division truncates, so 119 seconds reads as 1 minute.
                append("ETA to destination: ${navigationState.remainingDurationSeconds / 60} minutes remaining\n")
            }
            append("Search results along the route:\n")
            append(poiListForClaude)
            append("\n\n")
            append("Task: Pick the best 1-3 options for a driver. For each, state:\n")
            append("  - The name of the place\n")
            append("  - What road or street it's on (extract from the address field)\n")
            append("  - Approximately how many minutes from the driver's current location\n")
            append("    (use the detour field as a guide — if detour is X min, travel there is roughly X/2)\n")
            append("  - How many minutes it adds to the total trip (the detour time)\n")
            append("Example: 'Shell on Highway 67 is about 3 minutes from you and adds a 2-minute detour.'\n")
            append("Rank by: minimal detour, currently open, good rating. Skip closed places unless no open option.\n")
            append("Keep it concise — 1 sentence per option. End with 'Want me to route you to one?'")
        }

        // Send to Claude
        val claudeResponse = navigationAssistant.askAgent(
            userMessage = "Find $normalizedQuery on my route",
            navigationState = navigationState,
            currentLocation = currentLocation,
            systemContext = prompt
        )

        // If Claude is unavailable/down, generate the response directly from POI data
        val finalResponse = if (
            claudeResponse == "I'm having trouble reaching the server right now. Try again in a moment." ||
            claudeResponse.isBlank()
        ) {
            // Only a blank reply or this exact message triggers local narration. Any other error
            // wording is spoken as is.
            Log.w("POISearchUseCase", "Claude unavailable — generating local POI narration")
            describePois(normalizedQuery, sorted)
        } else {
            claudeResponse
        }

        // The sort puts unknown-hours places after open ones, so topPicks can include closed or
        // unknown places when few are open.
        POISearchResult(
            query = normalizedQuery,
            rankedPOIs = sorted.take(3),
            claudeNarration = finalResponse,
            allRawResults = sorted
        )
    }
}
