package app.nav.assistant

/**
 * Patterns for recognizing intents in a transcribed voice query, plus a keyword map to place types.
 * Uses keyword matching + simple NLP patterns — no external NLP library required.
 */
class RouteQueryParser {

  /**
   * Captures are greedy to the end of the text. The longer "how do i get to" is tried first, so
   * "how do i get to the park" captures "the park".
   */
  val navigationPatterns =
    listOf(
      Regex("""(?:navigate|go|drive|head|route|directions?)\s+to\s+(.+)""", RegexOption.IGNORE_CASE),
      Regex("""(?:take me|get me|bring me)\s+to\s+(.+)""", RegexOption.IGNORE_CASE),
      Regex("""(?:i want to go|i need to go|i'm going)\s+to\s+(.+)""", RegexOption.IGNORE_CASE),
      Regex("""(?:how do i get to|how do i get)\s+(.+)""", RegexOption.IGNORE_CASE),
      Regex("""(?:find|search for|look up)\s+(.+?)\s+(?:address|location|directions?)""", RegexOption.IGNORE_CASE),
    )

  /**
   * These patterns have no capture groups and only signal that the query is about tolls.
   * Overlapping phrasings such as "show routes" also match here.
   */
  val tollPatterns =
    listOf(
      Regex("""check\s+(?:the\s+)?toll""", RegexOption.IGNORE_CASE),
      Regex("""toll\s+(?:option|alternative|route|compare|comparison)""", RegexOption.IGNORE_CASE),
      Regex("""how\s+much\s+(?:is\s+(?:the\s+)?)?toll""", RegexOption.IGNORE_CASE),
      Regex("""(?:compare|show)\s+(?:toll|routes?)""", RegexOption.IGNORE_CASE),
      Regex("""is\s+there\s+a\s+(?:toll|faster)\s+(?:option|route|way)""", RegexOption.IGNORE_CASE),
      Regex("""(?:what(?:'s|\s+is)\s+the\s+toll)""", RegexOption.IGNORE_CASE),
    )

  /**
   * Separate from the toll patterns above: these express a request to switch onto the toll route,
   * not just ask about it.
   */
  val tollRoutePatterns =
    listOf(
      Regex("""(?:switch|change|reroute|go)\s+to\s+(?:the\s+)?toll\s+(?:route|road|way)""", RegexOption.IGNORE_CASE),
      Regex("""take\s+(?:the\s+)?toll\s+(?:route|road|way)""", RegexOption.IGNORE_CASE),
      Regex("""(?:use|take|switch\s+to)\s+(?:the\s+)?(?:faster|paid)\s+route""", RegexOption.IGNORE_CASE),
      Regex("""(?:yes,?\s+)?(?:reroute|switch)\s+(?:me\s+)?(?:to\s+the\s+)?toll""", RegexOption.IGNORE_CASE),
    )

  val stopPatterns =
    listOf(
      Regex("""(?:stop|end|cancel|exit|quit)\s+(?:navigation|navigating|the route)""", RegexOption.IGNORE_CASE),
      Regex("""i(?:'m| am)\s+(?:home|here|done|there)""", RegexOption.IGNORE_CASE),
      Regex("""we'?re\s+here""", RegexOption.IGNORE_CASE),
    )

  /**
   * "where" counts only with "'s" or " is", so "where am I" stays a question. The lazy
   * captures in the third pattern stop before "nearby" or "on my route".
   */
  val placePatterns =
    listOf(
      Regex(
        """(?:find|look for|search for|where(?:'s| is)(?:\s+the\s+nearest)?)\s+(?:a\s+|an\s+|some\s+)?(.+)""",
        RegexOption.IGNORE_CASE,
      ),
      Regex("""i\s+(?:need|want)\s+(?:a\s+|some\s+|to\s+(?:get|stop\s+for)\s+)?(.+)""", RegexOption.IGNORE_CASE),
      Regex(
        """(?:any|are\s+there|is\s+there)\s+(?:a\s+|an\s+)?(.+?)\s+(?:nearby|around here|on (?:my|the) route)""",
        RegexOption.IGNORE_CASE,
      ),
    )

  /** Maps common query keywords to Google Places API `type` parameter values. */
  val placeTypeByKeyword =
    linkedMapOf(
      "gas" to "gas_station",
      "fuel" to "gas_station",
      "gas station" to "gas_station",
      "food" to "restaurant",
      "eat" to "restaurant",
      "restaurant" to "restaurant",
      "lunch" to "restaurant",
      "dinner" to "restaurant",
      "coffee" to "cafe",
      "cafe" to "cafe",
      "starbucks" to "cafe",
      "bathroom" to "gas_station",
      "restroom" to "gas_station",
      "hotel" to "lodging",
      "motel" to "lodging",
      "pharmacy" to "pharmacy",
      "drugstore" to "pharmacy",
      "grocery" to "grocery_or_supermarket",
      "atm" to "atm",
      "hospital" to "hospital",
      "urgent care" to "hospital",
      "parking" to "parking",
    )

  /**
   * Reads the intent of [text]: a switch to the toll route, the toll options, stop, navigate to a
   * place, find a place along the route, or else a general question.
   */
  fun parse(text: String): RouteQuery {
    fun capture(patterns: List<Regex>) = patterns.firstNotNullOfOrNull { it.find(text)?.groupValues?.get(1)?.trim() }
    return when {
      tollRoutePatterns.any { it.containsMatchIn(text) } -> TollRouteSwitchQuery
      tollPatterns.any { it.containsMatchIn(text) } -> TollOptionsQuery
      stopPatterns.any { it.containsMatchIn(text) } -> StopNavigationQuery
      else -> capture(navigationPatterns)?.let { NavigateToQuery(it) }
        ?: capture(placePatterns)?.let { FindPoiQuery(it, findPlaceType(it)) }
        ?: GeneralQuery(text)
    }
  }

  /**
   * Map keywords in a search query to a Google Places API place type.
   * Returns null when no keyword matches.
   */
  fun findPlaceType(query: String): String? {
    // Kotlin's lowercase() is locale-invariant, so map keys must be written in lowercase to match.
    val q = query.lowercase()
    // The first key in insertion order that appears as a whole word wins, so "great coffee"
    // yields "cafe": the "eat" inside "great" doesn't count.
    return placeTypeByKeyword.entries.firstOrNull { Regex("\\b${Regex.escape(it.key)}\\b").containsMatchIn(q) }?.value
  }
}
