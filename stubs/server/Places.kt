// Replacement for the Google Places API (new): places:searchNearby, places:autocomplete and place
// details (v1/places/{id}), for tests and the start command, over stubs/server-data/places.json.
package stubs.server

import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

internal data class Pt(val lat: Double, val lng: Double)

/** Great-circle distance in meters. */
internal fun meters(a: Pt, b: Pt): Double {
    val r = Math.PI / 180
    val h = sin((b.lat - a.lat) * r / 2).pow(2) + cos(a.lat * r) * cos(b.lat * r) * sin((b.lng - a.lng) * r / 2).pow(2)
    return 2 * 6_371_000 * asin(sqrt(h))
}

internal fun Any?.num(): Double? = (this as? Number)?.toDouble()

/** {latitude, longitude} (Places and Routes) as a point. */
internal fun Any?.latLng(): Pt? = at("latitude").num()?.let { lat -> at("longitude").num()?.let { Pt(lat, it) } }

/**
 * In this stub displayName.languageCode is always "en", whatever languageCode the request names,
 * while the Places API reports the language of the returned text.
 */
internal class Place(m: Map<*, *>) {
    val id = m["id"] as String
    val name = m["name"] as String
    val address = m["address"] as String
    val pt = Pt(m["lat"].num()!!, m["lng"].num()!!)
    val types = (m["types"] as List<*>).map { it as String }
    private val rating = m["rating"].num()
    private val ratings = m["ratings"].num()?.toInt()
    private val price = m["price"].num()?.toInt()
    private val open = m["open"] as Boolean?

    fun json(): Map<String, Any?> = mapOf(
        "name" to "places/$id", "id" to id,
        "displayName" to mapOf("text" to name, "languageCode" to "en"),
        "formattedAddress" to address,
        "location" to mapOf("latitude" to pt.lat, "longitude" to pt.lng),
        "rating" to rating, "userRatingCount" to ratings,
        "regularOpeningHours" to open?.let { mapOf("openNow" to it) },
        "priceLevel" to price?.let { PRICE_LEVELS[it] },
        "types" to types + listOf("point_of_interest", "establishment"),
        "primaryType" to types.first(),
    ).filterValues { it != null }

    /** "4.5 stars from 120 reviews", for spoken facts. */
    fun ratingText() = rating?.let { "$it stars from ${ratings ?: 0} reviews" } ?: "no ratings yet"

    companion object {
        val PRICE_LEVELS = listOf("PRICE_LEVEL_FREE", "PRICE_LEVEL_INEXPENSIVE", "PRICE_LEVEL_MODERATE", "PRICE_LEVEL_EXPENSIVE", "PRICE_LEVEL_VERY_EXPENSIVE")
    }
}

internal class Places(data: List<*>) {
    val all = data.map { Place(it as Map<*, *>) }

    fun byId(id: String) = all.firstOrNull { it.id == id }

    fun nearest(pt: Pt, type: String? = null) = all.filter { type == null || type in it.types }.minByOrNull { meters(pt, it.pt) }

    /** Places matching [input], best first: name prefix, word prefix, substring, then all words as word prefixes of name, address or type. */
    fun search(input: String, near: Pt? = null): List<Place> {
        val q = input.trim().lowercase()
        if (q.isEmpty()) return emptyList()
        val words = q.split(Regex("[^a-z0-9&'.-]+")).filter { it.isNotEmpty() && it !in STOP_WORDS }
        fun score(p: Place): Int {
            val name = p.name.lowercase()
            val text = "$name ${p.address.lowercase()} ${p.types.joinToString(" ").replace('_', ' ')}"
            val textWords = text.split(Regex("[^a-z0-9&'.-]+"))
            return when {
                name.startsWith(q) -> 100
                name.split(' ').any { it.startsWith(q) } -> 90
                name.contains(q) -> 80
                p.address.lowercase().contains(q) -> 60
                words.isNotEmpty() && words.all { w -> textWords.any { it.startsWith(w) } } ->
                    40 + words.count { w -> name.split(' ').any { it.startsWith(w) } }
                else -> 0
            }
        }
        return all.map { it to score(it) }.filter { it.second > 0 }
            .sortedWith(compareBy({ -it.second }, { near?.let { n -> meters(n, it.first.pt) } ?: 0.0 }, { it.first.name }))
            .map { it.first }
    }

    fun nearby(body: Any?): Map<String, Any> {
        val circle = body.at("locationRestriction", "circle")
        val center = requireNotNull(circle.at("center").latLng()) { "locationRestriction.circle.center is required" }
        val radius = circle.at("radius").num() ?: 5000.0
        val wanted = (body.at("includedTypes") as? List<*>).orEmpty().map { it.toString() }
        val any = wanted.isEmpty() || "establishment" in wanted || "point_of_interest" in wanted
        // Results are always ordered by distance, and rankPreference is never read, while the
        // Places API ranks by popularity unless rankPreference is DISTANCE.
        val found = all.filter { meters(center, it.pt) <= radius && (any || it.types.any { t -> t in wanted }) }
            .sortedBy { meters(center, it.pt) }.take(body.at("maxResultCount").num()?.toInt() ?: 20)
        return if (found.isEmpty()) emptyMap() else mapOf("places" to found.map { it.json() })
    }

    fun autocomplete(body: Any?): Map<String, Any> {
        val input = requireNotNull(body.at("input") as? String) { "input is required" }
        // The distance also falls back to the locationBias centre, while the Places API returns
        // distanceMeters only when origin is given.
        val center = body.at("locationBias", "circle", "center").latLng() ?: body.at("origin").latLng()
        val found = search(input, center).take(5).map { p ->
            mapOf("placePrediction" to mapOf(
                "place" to "places/${p.id}", "placeId" to p.id,
                "text" to mapOf("text" to "${p.name}, ${p.address}"),
                "structuredFormat" to mapOf("mainText" to mapOf("text" to p.name), "secondaryText" to mapOf("text" to p.address)),
                "types" to p.types,
            ) + (center?.let { mapOf("distanceMeters" to meters(it, p.pt).toInt()) } ?: emptyMap()))
        }
        return if (found.isEmpty()) emptyMap() else mapOf("suggestions" to found)
    }

    companion object {
        val STOP_WORDS = setOf("the", "a", "an", "to", "at", "in", "of", "nearest", "closest", "my")
    }
}
