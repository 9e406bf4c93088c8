// Replacement for the LLM messages API (POST v1/messages), for tests and the start command: tells
// which of the app's prompts it got, pulls the facts out of the request (the user's words, the
// route, tolls, places, traffic in the system prompt and messages) and composes the reply in the
// shape that caller parses.
package stubs.server

import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.roundToInt

internal class LlmReplies(private val places: Places, private val roads: RoadGraph) {
    private val count = AtomicInteger()
    private val pal get() = listOf("partner", "friend", "dude")[count.getAndIncrement() % 3]

    /**
     * Only system, messages and model are read, so max_tokens, tools and sampling settings have no
     * effect; string or block-list content is flattened to its text before matching.
     */
    fun reply(body: Any?): Map<String, Any?> {
        fun text(content: Any?): String = content as? String
            ?: (content as? List<*>).orEmpty().joinToString("\n") { it.at("text") as? String ?: "" }
        val system = text(body.at("system"))
        val messages = (body.at("messages") as? List<*>).orEmpty()
        require(messages.isNotEmpty()) { "messages: at least one message is required" }
        val user = text(messages.last { it.at("role") == "user" }.at("content"))
        val all = system + "\n" + messages.joinToString("\n") { text(it.at("content")) }
        // n is the counter before composing, and only uses of pal advance it, so a reply without
        // pal, such as an emergency one, leaves the next id the same, whereas the API gives each
        // message its own id.
        val n = count.get()
        val answer = compose(system, user, all).trim()
        // The reply is always one text block with stop_reason end_turn, echoing the request's
        // model or replacement when none is given; the real API can also return tool_use blocks or
        // stop at max_tokens.
        return mapOf(
            "id" to "msg_replacement_$n", "type" to "message", "role" to "assistant",
            "content" to listOf(mapOf("type" to "text", "text" to answer)),
            "model" to (body.at("model") ?: "replacement"), "stop_reason" to "end_turn", "stop_sequence" to null,
            "usage" to mapOf("input_tokens" to tokens(all), "output_tokens" to tokens(answer)),
        )
    }

    /**
     * Usage is estimated rather than tokenized: the word count times four thirds, rounded up, so 6
     * words give (6*4+2)/3 = 8 and empty text gives 0.
     */
    private fun tokens(s: String) = (s.split(Regex("\\s+")).count { it.isNotEmpty() } * 4 + 2) / 3

    /**
     * No model runs: the first marker found in the prompts picks a fixed template, checked in this
     * order, so the same request always gets the same text apart from the rotating pal.
     */
    private fun compose(system: String, user: String, all: String): String = when {
        "911 dispatcher" in system -> emergency(user)
        "just arrived at" in user -> arrival(user)
        "Roads along this route:" in user -> tidbits(user)
        system.startsWith("Convert the user's phrase") -> searchTerm(user) ?: cleanPhrase(user)
        "intent classifier" in system -> classify(user.substringAfter("User said:").trim().trim('"'))
        "Heavy traffic (stop-and-go)" in user ->
            "Heads up, $pal — stop-and-go traffic about ${fact(user, "approximately")?.substringBefore(" ")} miles ahead, so ease off and settle in.".spoken()
        user.trimStart().startsWith("Traffic is running") -> traffic(system, user)
        "trip-start announcement" in user -> tripStart(user)
        "Search results along the route:" in all -> poiPicks(all)
        else -> conversation(system, user).let { if (fact(system, "Verbosity:")?.startsWith("1") == true) Regex("^.*?[.!?](\\s|$)").find(it)?.value ?: it else it }.spoken()
    }

    /** The rest of the line after [label], or null. */
    private fun fact(text: String, label: String) = Regex(Regex.escape(label) + "\\s*(.+)").find(text)?.groupValues?.get(1)?.trim()

    private fun emergency(user: String): String {
        val address = fact(user, "Street address (GPS reverse-geocoded):")
        val direction = fact(user, "Direction of travel:")
        val block = address?.let { Regex("^(\\d+)\\s+([^,]+),\\s*(.+)$").find(it) }
        return when {
            block != null -> "${direction ?: "Stopped"} on ${block.groupValues[2]} near the ${block.groupValues[1].toInt() / 100 * 100} block, ${block.groupValues[3]}."
            address != null -> "${direction ?: "Located"} near $address."
            else -> "${direction ?: "Located"} at GPS coordinates ${fact(user, "GPS coordinates:")}."
        }.spoken()
    }

    private fun arrival(user: String): String {
        val name = Regex("arrived at:? \"([^\"]+)\"").find(user)?.groupValues?.get(1) ?: "your destination"
        val place = places.all.firstOrNull { it.address == name }
        val shortName = place?.name ?: name.substringBefore(",")
        val quip = when ((place ?: places.search(name).firstOrNull())?.types?.first()) {
            "park" -> "time to let the legs stretch and the engine cool"
            "restaurant", "cafe" -> "hope you brought an appetite"
            "gas_station" -> "fill 'er up, the truck has earned it"
            "airport" -> "may your flight be smoother than the traffic"
            "lodging" -> "rest easy, the road will keep till morning"
            "hospital" -> "take good care in there"
            "tourist_attraction" -> "go on and be a tourist for a spell"
            "electric_vehicle_charging_station" -> "plug in and let her drink"
            else -> "not a bad ride, if I do say so"
        }
        return "Well, $pal, here's $shortName — $quip.".spoken()
    }

    /** Two sections split by "===": ROAD: with a fact on a road from the list, then LANDMARK:/NEAR: with a fact. */
    private fun tidbits(user: String): String {
        val roadList = fact(user, "Roads along this route:").orEmpty().split(", ").filter { it.isNotBlank() }
        val road = roadList.maxByOrNull { roads.roadFact(it)?.length ?: 0 } ?: "this road"
        val area = Regex("point of interest in the (.+?) area").find(user)?.groupValues?.get(1).orEmpty()
        val sights = places.all.filter { "tourist_attraction" in it.types || "park" in it.types }
        val landmark = sights.firstOrNull { area.isNotEmpty() && area in it.address } ?: sights[Math.floorMod(road.hashCode(), sights.size)]
        val near = roads.nearestRoad(landmark.pt, roadList) ?: road
        return "ROAD: $road\nYou're now on $road, $pal. ${(roads.roadFact(road) ?: "$road carries folks along this stretch every day.").spoken()}\n" +
            "===\nLANDMARK: ${landmark.name}\nNEAR: $near\n" +
            "Just ahead, ${landmark.name}. Folks give ${landmark.name} ${landmark.ratingText()}, and you'll find it at ${landmark.address.spoken()}."
    }

    private fun searchTerm(phrase: String): String? {
        val p = phrase.lowercase()
        return SEARCH_TERMS.firstOrNull { (keys, _) -> keys.any { Regex("\\b$it").containsMatchIn(p) } }?.second
    }

    /** The phrase less request words and fillers, at most 4 words. */
    private fun cleanPhrase(phrase: String) = phrase.lowercase()
        .replace(Regex("^(please |can you |could you )?(find|look for|search for|where(?:'s| is)|is there|are there|any|i need|i want)\\s+"), "")
        .replace(Regex("\\b(a|an|some|the|nearest|closest|nearby|near me|on my route|around here|please)\\b|[?.!]"), " ")
        .split(Regex("\\s+")).filter { it.isNotEmpty() }.take(4).joinToString(" ").ifEmpty { phrase.trim() }

    private fun classify(said: String): String {
        val s = said.lowercase()
        return when {
            Regex("\\b(navigate|take me|directions|drive to|route|toll|traffic|reroute|eta|how long|stop)\\b").containsMatchIn(s) -> "NO"
            searchTerm(s) != null -> searchTerm(s)!!
            Regex("^(find|look for|search for|where(?:'s| is)|is there|are there|any)\\b").containsMatchIn(s) -> cleanPhrase(s)
            else -> "NO"
        }
    }

    /** The destination of the navigation facts: its place name when known, else its street. */
    private fun destination(system: String) = fact(system, "Navigating:")?.substringAfter("→")?.trim()
        ?.let { to -> places.all.firstOrNull { it.address == to }?.name ?: to.substringBefore(",") }

    private fun traffic(system: String, user: String): String {
        val minutes = Regex("running (\\d+) minutes").find(user)?.groupValues?.get(1) ?: "a few"
        val to = destination(system)?.let { " on the way to $it" } ?: ""
        return if ("reroute me" in user) "Well now, looks like things have slowed down ahead — about $minutes extra minutes$to. Just say 'reroute me' if you'd like.".spoken()
        else "Heads up, $pal — traffic's running about $minutes minutes behind$to.".spoken()
    }

    private fun tripStart(user: String): String {
        val name = fact(user, "Destination name:")?.trim('"') ?: fact(user, "Destination:")?.substringBefore(",") ?: "your destination"
        val route = fact(user, "Route:")?.removeSuffix(".")
        val eta = Regex("ETA: ~(\\d+) minutes, ([\\d.,]+) miles").find(user)?.groupValues
        val toll = Regex("Toll on this route: (\\$[\\d.,]+)").find(user)?.groupValues?.get(1)
        return ("Alright $pal, we're headed for $name" + (route?.let { " by way of $it" } ?: "") +
            (eta?.let { " — about ${it[1]} minutes and ${it[2]} miles" } ?: "") + "." +
            (toll?.let { " The toll comes to about $it." } ?: "")).spoken()
    }

    /** 1-3 picks from the numbered POI list: open ones first, street and detour from each line. */
    private fun poiPicks(all: String): String {
        val line = Regex("^\\s*\\d+\\. (.+?) — [^,]+, (open|CLOSED|hours unknown), ([^,]+), [^,]+, address: (.+)$", RegexOption.MULTILINE)
        val found = line.findAll(all).map { it.groupValues }.toList()
        val picks = found.filter { it[2] != "CLOSED" }.ifEmpty { found }.take(3)
        if (picks.isEmpty()) return "I couldn't find any ${fact(all, "The driver asked to find:")?.trim('"') ?: "places"} on your route. Want me to search a wider area?"
        return (picks.joinToString(" ") {
            val detour = Regex("(\\d+) min").find(it[3])?.groupValues?.get(1)?.toInt() ?: 1
            "${it[1]} on ${street(it[4])} is about ${plural((detour / 2).coerceAtLeast(1), "minute")} from you and adds a $detour-minute detour."
        } + " Want me to route you to one?").spoken()
    }

    private fun street(address: String) = address.substringBefore(",").replace(Regex("^\\d+\\s+"), "")

    private fun plural(n: Int, unit: String) = "$n $unit" + if (n == 1) "" else "s"

    /** "tag/transponder $8.50, pay-by-mail $11.05 (est.)" or "$8.50" as "about $8.50 with a tag, or $11.05 by mail". */
    private fun money(toll: String) = Regex("\\$[\\d.]+").findAll(toll).map { it.value }.toList().let {
        if (it.size > 1) "about ${it[0]} with a tag, or ${it[1]} by mail" else "about ${it.firstOrNull() ?: toll}"
    }

    /** The multi-turn assistant: the user's words against the facts of the navigation system prompt. */
    private fun conversation(system: String, user: String): String {
        val q = user.lowercase()
        val context = system.substringAfter("--- ADDITIONAL CONTEXT ---", "")
        val to = destination(system)
        val eta = fact(system, "ETA: ~")?.substringBefore(" ")
        val left = fact(system, "Remaining distance:")
        val toll = fact(system, "Toll cost on this route:")
        val delay = Regex("TRAFFIC ALERT: Current traffic is adding ~(\\d+) min").find(system)?.groupValues?.get(1)
        val next = Regex("Next maneuver: \"(.+)\" in (.+)").find(system)?.groupValues
        val here = fact(system, "Location:")?.split(",")?.mapNotNull { it.trim().toDoubleOrNull() }?.takeIf { it.size == 2 }?.let { Pt(it[0], it[1]) }
        val goal = Regex("(?:navigate|go|drive|head|take me|get me|bring me|directions?)\\s+to\\s+(.+)", RegexOption.IGNORE_CASE).find(user)?.groupValues?.get(1)?.trim('.', '?', '!', ' ')
        val wanted = searchTerm(q)
        val status = to?.let { "We're on course for $it, about $eta minutes and $left out, $pal." }
        return when {
            "User asked to stop navigation" in context || Regex("\\b(stop|end|cancel) (the )?(navigation|navigating|route)").containsMatchIn(q) ->
                "You got it, $pal — navigation's stopped. Holler when you need me again."
            "User selected a POI stop:" in context -> "Alright, $pal, routing you to ${fact(context, "User selected a POI stop:")?.substringBefore(". ")?.removeSuffix(".")} now."
            "but there's no active navigation route" in context -> "I can look for ${Regex("find '(.+?)'").find(context)?.groupValues?.get(1) ?: "that"} around here, $pal, " +
                "but there's no route going yet — start navigation first and I'll find the best stops along the way."
            Regex("(switch|change|reroute|go|take|use).*\\btoll").containsMatchIn(q) -> if (to == null) "There's no route going yet, $pal — pick a destination first and I'll weigh the toll road for you."
                else "Switching you to the toll road, $pal" + (toll?.let { " — it runs ${money(it)}" } ?: "") + "."
            "toll" in q -> when {
                toll != null -> "Toll on this route runs ${money(toll)}, $pal" + (eta?.let { ", and we're about $it minutes out" } ?: "") + "."
                to != null -> "No tolls on this route that I can see, $pal."
                else -> "Start a route first, $pal, and I'll weigh the toll road against the free one for you."
            }
            Regex("traffic|jam|slow|backed up|faster").containsMatchIn(q) -> when {
                delay != null -> "Well now, traffic's adding about $delay minutes ahead. Just say 'reroute me' and I'll see to it."
                to != null -> "Traffic looks clear ahead, $pal — about $eta minutes to $to."
                else -> "No route going yet, $pal, so no traffic to fret about."
            }
            Regex("how long|how far|eta|arrive|time left|when will|are we there").containsMatchIn(q) -> status
                ?: "We're not headed anywhere yet, $pal. Tell me where and I'll get us rolling."
            Regex("\\bnext\\b|turn|exit").containsMatchIn(q) && next != null -> "Next up, ${next[1].replaceFirstChar { it.lowercase() }} in ${next[2]}, $pal."
            Regex("where am i|where are we").containsMatchIn(q) && here != null ->
                "You're near ${roads.addressAt(here).removePrefix("Near ")}, $pal" + (places.nearest(here)?.let { ", not far from ${it.name}" } ?: "") + "."
            goal != null -> places.search(goal).firstOrNull()?.let { "Headed for ${it.name} at ${it.address}, $pal — lining up the route now." }
                ?: "I couldn't place \"$goal\" on my map, $pal. Try a name or an address."
            wanted != null && here != null -> {
                val type = SEARCH_TYPES[wanted]
                val p = places.all.filter { type == null || type in it.types }.minByOrNull { meters(here, it.pt) }
                p?.let { "Closest $wanted I know of is ${it.name} on ${street(it.address)}, about ${plural((meters(here, it.pt) / 1609.344).roundToInt(), "mile")} from here." }
                    ?: "I don't know of a $wanted around here, $pal."
            }
            Regex("\\b(hello|hi|hey|howdy)\\b").containsMatchIn(q) -> "Howdy, $pal. " + (status ?: "Where are we headed?")
            Regex("road|route|drive|driving|highway|gas|place|where|go").containsMatchIn(q) -> status ?: "Ready when you are, $pal — just tell me where we're headed."
            else -> "That's a bit outside my territory, friend. Let's keep our eyes on the road."
        }
    }

    companion object {
        val SEARCH_TERMS = listOf(
            listOf("coffee", "espresso", "latte", "cafe") to "coffee shop",
            listOf("pee", "restroom", "bathroom", "toilet") to "restroom",
            listOf("hungry", "food", "eat", "lunch", "dinner", "breakfast", "restaurant", "bbq", "barbecue", "taco") to "restaurant",
            listOf("gas", "fuel", "diesel") to "gas station",
            listOf("charg", "ev\\b", "electric") to "ev charging station",
            listOf("hotel", "motel", "sleep", "lodging") to "hotel",
            listOf("hospital", "urgent care", "emergency room") to "hospital",
            listOf("pharmacy", "drugstore") to "pharmacy",
            listOf("parking") to "parking",
            listOf("park\\b", "trail") to "park",
            listOf("airport") to "airport",
        )
        val SEARCH_TYPES = mapOf("coffee shop" to "cafe", "restroom" to "gas_station", "restaurant" to "restaurant", "gas station" to "gas_station",
            "ev charging station" to "electric_vehicle_charging_station", "hotel" to "lodging", "hospital" to "hospital", "park" to "park", "airport" to "airport")

        private val ONES = ("zero one two three four five six seven eight nine ten eleven twelve thirteen fourteen fifteen " +
            "sixteen seventeen eighteen nineteen").split(" ")
        private val TENS = "- - twenty thirty forty fifty sixty seventy eighty ninety".split(" ")

        fun words(n: Int): String = when {
            n < 20 -> ONES[n]
            n < 100 -> TENS[n / 10] + if (n % 10 > 0) "-" + ONES[n % 10] else ""
            n < 1000 -> ONES[n / 100] + " hundred" + if (n % 100 > 0) " " + words(n % 100) else ""
            else -> words(n / 1000) + " thousand" + if (n % 1000 > 0) " " + words(n % 1000) else ""
        }

        private val SPOKEN = listOf(
            "\\bI-(\\d+)" to "Interstate $1", "(\\d) mi\\b" to "$1 miles", "\\bSH (\\d+\\w?)" to "State Highway $1", "\\bUS (\\d+)" to "US Highway $1",
            "\\bSt\\b\\.?" to "Street", "\\bAve\\b\\.?" to "Avenue", "\\bBlvd\\b\\.?" to "Boulevard", "\\bRd\\b\\.?" to "Road",
            "\\bDr\\b\\.?" to "Drive", "\\bLn\\b\\.?" to "Lane", "\\bPkwy\\b\\.?" to "Parkway", "\\bHwy\\b\\.?" to "Highway", "/min\\b" to " per minute",
        ).map { Regex(it.first) to it.second }

        /** Text for a speech engine: road names and street types in full, dollar amounts in words. */
        fun String.spoken(): String = SPOKEN.fold(this) { s, (re, to) -> re.replace(s, to) }
            .replace(Regex("\\$(\\d+)(?:\\.(\\d\\d))?")) { m ->
                val dollars = m.groupValues[1].toInt()
                val cents = m.groupValues[2].ifEmpty { "0" }.toInt()
                words(dollars) + (if (dollars == 1) " dollar" else " dollars") + if (cents > 0) " and ${words(cents)} cents" else ""
            }
    }
}
