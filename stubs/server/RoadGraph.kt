// Replacement for the Google Directions API (maps/api/directions/json) and the Google Routes API
// (directions/v2:computeRoutes with tolls and traffic), for tests and the start command: fastest paths
// by travel time over the road graph in stubs/server-data/roads.json.
package stubs.server

import java.util.Locale
import java.util.PriorityQueue
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlin.math.sin

/** One straight stretch of road from a to b; edge is the graph edge's id (both directions share it), -1 for an access stretch. */
internal class Hop(val a: Pt, val b: Pt, val road: String, val mph: Double, val toll: Boolean, val traffic: Double, val edge: Int) {
    val meters = meters(a, b)
    val freeSeconds = meters / (mph * 0.44704)
    val seconds = freeSeconds * traffic
    val highway get() = mph >= 55
    val bearing: Double get() {
        val r = PI / 180
        val y = sin((b.lng - a.lng) * r) * cos(b.lat * r)
        val x = cos(a.lat * r) * sin(b.lat * r) - sin(a.lat * r) * cos(b.lat * r) * cos((b.lng - a.lng) * r)
        return (atan2(y, x) / r + 360) % 360
    }
    /** The stretch cut into pieces of at most 2 km. */
    fun points(): List<Pt> = max(1, ceil(meters / 2000).toInt()).let { n ->
        (0..n).map { Pt(a.lat + (b.lat - a.lat) * it / n, a.lng + (b.lng - a.lng) * it / n) }
    }
}

internal class Node(val pt: Pt, val name: String) { val links = mutableListOf<Pair<Hop, Node>>() }

internal class Stop(val pt: Pt, val address: String, val name: String?, val via: Boolean = false)

internal class Leg(val from: Stop, val to: Stop, val hops: List<Hop>)

internal class RoadGraph(data: Any?, private val places: Places) {
    private val nodes = (data.at("nodes") as Map<*, *>).entries.associate { (id, v) ->
        val (lat, lng, name) = v as List<*>
        id as String to Node(Pt(lat.num()!!, lng.num()!!), name as String)
    }
    private val tolls = (data.at("tolls") as Map<*, *>).entries.associate { it.key as String to it.value.num()!! }
    private val roadHops = LinkedHashMap<String, MutableList<Hop>>()

    init {
        (data.at("roads") as List<*>).forEach { r ->
            val name = r.at("name") as String
            val path = (r.at("path") as List<*>).map { nodes.getValue(it as String) }
            val traffic = r.at("traffic")
            path.zipWithNext().forEachIndexed { i, (a, b) ->
                val f = (traffic as? List<*>)?.get(i).num() ?: traffic.num() ?: 1.0
                val make = { x: Node, y: Node -> Hop(x.pt, y.pt, name, r.at("mph").num()!!, r.at("toll") == true, f, roadHops.values.sumOf { it.size }) }
                val forward = make(a, b)
                a.links += forward to b
                b.links += make(b, a) to a
                roadHops.getOrPut(name) { mutableListOf() } += forward
            }
        }
    }

    /** A "lat,lng", "place_id:<id>" or free text (place name or address, then a graph node's name) as a stop. */
    fun resolve(text: String, via: Boolean = false): Stop? {
        val t = text.trim()
        Regex("^(-?\\d+(?:\\.\\d+)?)\\s*,\\s*(-?\\d+(?:\\.\\d+)?)$").find(t)?.let {
            val pt = Pt(it.groupValues[1].toDouble(), it.groupValues[2].toDouble())
            return Stop(pt, addressAt(pt), places.nearest(pt)?.takeIf { p -> meters(pt, p.pt) < 150 }?.name, via)
        }
        val place = if (t.startsWith("place_id:")) places.byId(t.removePrefix("place_id:")) else places.search(t).firstOrNull()
        if (place != null) return Stop(place.pt, place.address, place.name, via)
        return nodes.values.firstOrNull { it.name.contains(t, ignoreCase = true) }?.let { Stop(it.pt, "Near ${it.name}, TX", null, via) }
    }

    /** The address of the place within 150 m, or else "Near <nearest junction>, TX". */
    fun addressAt(pt: Pt): String = places.nearest(pt)?.takeIf { meters(pt, it.pt) < 150 }?.address
        ?: "Near ${nodes.values.minBy { meters(pt, it.pt) }.name}, TX"

    /** Spoken facts on a road of the graph: length, top speed, toll, towns; null for an unknown road. */
    fun roadFact(road: String): String? {
        val hops = roadHops.entries.firstOrNull { it.key.equals(road, ignoreCase = true) }?.value ?: return null
        val towns = hops.flatMap { listOf(it.a, it.b) }.map { addressAt(it).substringBeforeLast(",").substringAfterLast(", ") }.distinct()
        val miles = (hops.sumOf { it.meters } / 1609.344).roundToInt()
        val through = if (towns.size == 1) towns[0] else "${towns.dropLast(1).joinToString(", ")} and ${towns.last()}"
        return "$road runs about $miles mile${if (miles == 1) "" else "s"} through $through, " +
            "with speeds up to ${hops.maxOf { it.mph }.toInt()} miles per hour" + if (hops.any { it.toll }) ", and it is a toll road." else "."
    }

    /** Of the named roads, the one passing closest to [pt]. */
    fun nearestRoad(pt: Pt, among: List<String>): String? = among.minByOrNull { road ->
        roadHops.entries.firstOrNull { it.key.equals(road, ignoreCase = true) }?.value?.minOf { h -> h.points().minOf { meters(pt, it) } } ?: Double.MAX_VALUE
    }

    private fun dijkstra(s: Node, t: Node, cost: (Hop) -> Double?): List<Hop>? {
        val dist = hashMapOf(s to 0.0)
        val prev = HashMap<Node, Pair<Hop, Node>>()
        val queue = PriorityQueue<Pair<Double, Node>>(compareBy { it.first }).apply { add(0.0 to s) }
        while (queue.isNotEmpty()) {
            val (d, n) = queue.poll()
            if (n == t) break
            if (d > dist.getValue(n)) continue
            for ((hop, m) in n.links) {
                val c = d + (cost(hop) ?: continue)
                if (c < (dist[m] ?: Double.MAX_VALUE)) { dist[m] = c; prev[m] = hop to n; queue.add(c to m) }
            }
        }
        val path = ArrayList<Hop>()
        var n = t
        while (n != s) { val (hop, p) = prev[n] ?: return null; path += hop; n = p }
        return path.reversed()
    }

    /** Stop to stop: an access stretch to the nearest usable node, the fastest path, an access stretch to the stop. */
    private fun between(from: Stop, to: Stop, cost: (Hop) -> Double?): List<Hop>? {
        val usable = nodes.values.filter { n -> n.links.any { cost(it.first) != null } }
        val s = usable.minBy { meters(from.pt, it.pt) }
        val t = usable.minBy { meters(to.pt, it.pt) }
        val core = dijkstra(s, t, cost) ?: return null
        fun access(a: Pt, b: Pt) = if (meters(a, b) < 25) null else Hop(a, b, "", 30.0, false, 1.2, -1)
        return listOfNotNull(access(from.pt, s.pt)) + core + listOfNotNull(access(t.pt, to.pt))
    }

    /** Up to 3 distinct routes (alternatives: later rounds penalise the edges of earlier routes), each a list of legs. */
    fun routes(stops: List<Stop>, avoidTolls: Boolean, avoidHighways: Boolean, alternatives: Boolean): List<List<Leg>> {
        val found = mutableListOf<List<Leg>>()
        val used = HashSet<Int>()
        repeat(if (alternatives && stops.size == 2) 3 else 1) {
            val cost = { h: Hop ->
                if (avoidTolls && h.toll) null
                else h.seconds * (if (h.edge in used) 2.0 else 1.0) * (if (avoidHighways && h.highway) 4.0 else 1.0)
            }
            val legs = mutableListOf<Leg>()
            var start = stops.first()
            val hops = mutableListOf<Hop>()
            for ((a, b) in stops.zipWithNext()) {
                hops += between(a, b, cost) ?: return found
                if (!b.via || b === stops.last()) { legs += Leg(start, b, hops.toList()); hops.clear(); start = b }
            }
            val edges = legs.flatMap { it.hops }.map { it.edge }.toSet()
            fun time(r: List<Leg>) = r.sumOf { l -> l.hops.sumOf { it.seconds } }
            if (found.none { r -> r.flatMap { it.hops }.map { it.edge }.toSet() == edges } && (found.isEmpty() || time(legs) < 1.5 * time(found[0]))) found += legs
            used += edges
        }
        return found
    }

    private fun summary(hops: List<Hop>) =
        hops.filter { it.road.isNotEmpty() }.groupBy { it.road }.maxByOrNull { (_, h) -> h.sumOf { it.meters } }?.key ?: "local roads"

    private fun points(hops: List<Hop>) = hops.flatMapIndexed { i, h -> h.points().drop(if (i == 0) 0 else 1) }

    private fun ll(p: Pt) = mapOf("lat" to p.lat, "lng" to p.lng)

    private fun distance(m: Double, imperial: Boolean) = mapOf("value" to m.roundToInt(), "text" to when {
        imperial && m < 161 -> "${(m * 3.28084).roundToInt()} ft"
        imperial -> "%.1f mi".format(Locale.US, m / 1609.344)
        m < 1000 -> "${m.roundToInt()} m"
        else -> "%.1f km".format(Locale.US, m / 1000)
    })

    private fun duration(s: Double) = ((s / 60).roundToInt().coerceAtLeast(1)).let { min ->
        fun unit(n: Int, u: String) = "$n $u" + if (n == 1) "" else "s"
        mapOf("value" to s.roundToInt(), "text" to if (min < 60) unit(min, "min") else unit(min / 60, "hour") + if (min % 60 > 0) " " + unit(min % 60, "min") else "")
    }

    /** One step per road change, with Google's wording and maneuver names. */
    private fun steps(hops: List<Hop>, to: Stop, imperial: Boolean): List<Map<String, Any>> {
        val groups = mutableListOf<MutableList<Hop>>()
        for (h in hops) if (h.road.isNotEmpty() && groups.lastOrNull()?.first()?.road == h.road) groups.last() += h else groups += mutableListOf(h)
        return groups.mapIndexed { i, g ->
            val first = g.first()
            val prev = groups.getOrNull(i - 1)?.last()
            val target = first.road.ifEmpty { groups.getOrNull(i + 1)?.first()?.road?.ifEmpty { null } ?: to.name ?: to.address.substringBefore(",") }
            val turn = prev?.let { (first.bearing - it.bearing + 540) % 360 - 180 } ?: 0.0
            val side = if (turn > 0) "right" else "left"
            val (text, maneuver) = when {
                prev == null -> "Head <b>${COMPASS[((first.bearing + 22.5) / 45).toInt() % 8]}</b> ${if (first.road.isEmpty()) "toward" else "on"} <b>$target</b>" to null
                first.road.isEmpty() -> (if (abs(turn) < 20) "Continue toward" to "straight" else "Turn $side toward" to "turn-$side").let { "${it.first} <b>$target</b>" to it.second }
                abs(turn) < 20 -> if (first.highway && !prev.highway) "Merge onto <b>$target</b>" to "merge" else "Continue onto <b>$target</b>" to "straight"
                first.highway -> "Take the ramp on the $side onto <b>$target</b>" to "ramp-$side"
                abs(turn) < 60 -> "Slight $side onto <b>$target</b>" to "turn-slight-$side"
                else -> "Turn $side onto <b>$target</b>" to "turn-$side"
            }
            mapOf(
                "html_instructions" to text + if (first.toll) "<div style=\"font-size:0.9em\">Toll road</div>" else "",
                "distance" to distance(g.sumOf { it.meters }, imperial), "duration" to duration(g.sumOf { it.freeSeconds }),
                "start_location" to ll(first.a), "end_location" to ll(g.last().b),
                "polyline" to mapOf("points" to encode(points(g))), "maneuver" to maneuver, "travel_mode" to "DRIVING",
            ).filterValues { it != null }.mapValues { it.value!! }
        }
    }

    /**
     * mode and departure_time are never read, so every route is driven and duration_in_traffic is
     * always given, while the Directions API honours mode and returns duration_in_traffic only
     * when departure_time is set.
     */
    fun directions(q: Map<String, String>): Map<String, Any?> {
        fun fail(status: String, message: String) = mapOf("status" to status, "routes" to emptyList<Any>(), "error_message" to message)
        val origin = q["origin"]
        val destination = q["destination"]
        if (origin.isNullOrBlank() || destination.isNullOrBlank()) return fail("INVALID_REQUEST", "Invalid request. Missing the 'origin' or 'destination' parameter.")
        // optimize:true is dropped and the stops keep their order, while the Directions API would
        // reorder the waypoints and report waypoint_order.
        val waypoints = q["waypoints"].orEmpty().split("|").filter { it.isNotBlank() && it != "optimize:true" }
        val stops = (listOf(origin) + waypoints + destination).map {
            resolve(it.removePrefix("via:"), it.startsWith("via:")) ?: return fail("NOT_FOUND", "No place matches \"$it\".")
        }
        val avoid = q["avoid"].orEmpty().split("|")
        val found = routes(stops, "tolls" in avoid, "highways" in avoid, q["alternatives"] == "true")
        if (found.isEmpty()) return mapOf("status" to "ZERO_RESULTS", "routes" to emptyList<Any>())
        // Metric unless units=imperial, while the Directions API defaults to the units of the
        // origin's country.
        val imperial = q["units"] == "imperial"
        return mapOf("status" to "OK", "routes" to found.map { legs ->
            val hops = legs.flatMap { it.hops }
            mapOf(
                "summary" to summary(hops),
                "legs" to legs.map { leg ->
                    mapOf(
                        "start_address" to leg.from.address, "end_address" to leg.to.address,
                        "distance" to distance(leg.hops.sumOf { it.meters }, imperial),
                        "duration" to duration(leg.hops.sumOf { it.freeSeconds }),
                        "duration_in_traffic" to duration(leg.hops.sumOf { it.seconds }),
                        "steps" to steps(leg.hops, leg.to, imperial),
                        "start_location" to ll(leg.from.pt), "end_location" to ll(leg.to.pt),
                    )
                },
                "overview_polyline" to mapOf("points" to encode(points(hops))),
                "warnings" to if (hops.any { it.toll }) listOf("This route has tolls.") else emptyList(),
            )
        })
    }

    /**
     * travelMode, routingPreference and extraComputations are never read, so the route is always
     * driven, traffic always counts in duration, and speedReadingIntervals and tollInfo always
     * come back, while the Routes API ties traffic to a traffic-aware routingPreference and
     * returns those two only when extraComputations asks for them.
     */
    fun computeRoutes(body: Any?): Map<String, Any> {
        fun stop(w: Any?, via: Boolean = false): Stop = w.at("location", "latLng").latLng()?.let { resolve("${it.lat},${it.lng}", via) }
            ?: (w.at("placeId") as? String)?.let { resolve("place_id:$it", via) }
            ?: (w.at("address") as? String)?.let { resolve(it, via) }
            ?: throw IllegalArgumentException("A waypoint needs location.latLng, placeId or address.")
        val stops = listOf(stop(body.at("origin"))) + (body.at("intermediates") as? List<*>).orEmpty().map { stop(it, it.at("via") == true) } +
            stop(body.at("destination"))
        val modifiers = body.at("routeModifiers")
        val found = routes(stops, modifiers.at("avoidTolls") == true, modifiers.at("avoidHighways") == true, body.at("computeAlternativeRoutes") == true)
        if (found.isEmpty()) return emptyMap()
        return mapOf("routes" to found.map { legs ->
            val hops = legs.flatMap { it.hops }
            val price = hops.filter { it.toll }.map { it.road }.distinct().sumOf { tolls[it] ?: 0.0 }
            val advisory = mutableMapOf<String, Any>("speedReadingIntervals" to speedIntervals(hops))
            if (hops.any { it.toll }) advisory["tollInfo"] = if (price <= 0) emptyMap() else mapOf("estimatedPrice" to listOf(mapOf(
                "currencyCode" to "USD", "units" to floor(price).toLong().toString(), "nanos" to ((price - floor(price)) * 1e9).roundToLong())))
            // Legs carry no steps, polyline or start and end locations, which the Routes API
            // returns when the field mask asks for them.
            mapOf(
                "description" to summary(hops),
                "distanceMeters" to hops.sumOf { it.meters }.roundToInt(),
                "duration" to "${hops.sumOf { it.seconds }.roundToInt()}s",
                "staticDuration" to "${hops.sumOf { it.freeSeconds }.roundToInt()}s",
                "polyline" to mapOf("encodedPolyline" to encode(points(hops))),
                "legs" to legs.map { l ->
                    mapOf("distanceMeters" to l.hops.sumOf { it.meters }.roundToInt(), "duration" to "${l.hops.sumOf { it.seconds }.roundToInt()}s",
                        "staticDuration" to "${l.hops.sumOf { it.freeSeconds }.roundToInt()}s")
                },
                "travelAdvisory" to advisory,
            )
        })
    }

    /** Runs of polyline points by traffic factor: NORMAL below 1.25, SLOW below 1.6, else TRAFFIC_JAM. */
    private fun speedIntervals(hops: List<Hop>): List<Map<String, Any>> {
        val out = mutableListOf<MutableMap<String, Any>>()
        var index = 0
        for (h in hops) {
            val n = h.points().size - 1
            val speed = if (h.traffic < 1.25) "NORMAL" else if (h.traffic < 1.6) "SLOW" else "TRAFFIC_JAM"
            val last = out.lastOrNull()
            if (last?.get("speed") == speed) last["endPolylinePointIndex"] = index + n
            else out += mutableMapOf("startPolylinePointIndex" to index, "endPolylinePointIndex" to index + n, "speed" to speed)
            index += n
        }
        return out
    }

    companion object {
        val COMPASS = listOf("north", "northeast", "east", "southeast", "south", "southwest", "west", "northwest")
    }
}

/** Google's encoded polyline format (1e5 precision, zigzag, 5-bit chunks). */
internal fun encode(points: List<Pt>): String = buildString {
    var lastLat = 0L
    var lastLng = 0L
    fun put(delta: Long) {
        var v = if (delta < 0) (delta shl 1).inv() else delta shl 1
        while (v >= 0x20) { append(((0x20L or (v and 0x1f)) + 63).toInt().toChar()); v = v shr 5 }
        append((v + 63).toInt().toChar())
    }
    for (p in points) {
        val lat = (p.lat * 1e5).roundToLong()
        val lng = (p.lng * 1e5).roundToLong()
        put(lat - lastLat); put(lng - lastLng)
        lastLat = lat; lastLng = lng
    }
}
