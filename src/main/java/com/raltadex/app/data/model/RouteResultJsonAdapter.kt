/*
 * Reads and writes RouteResult JSON, passing each of the six properties to a field adapter chosen
 * by its type. Reading records in a six-bit mask which keys arrived. It rejects explicit nulls for
 * description, duration, distanceMeters and legs, but accepts them for travelAdvisory and
 * polyline. A fully populated object goes through the ordinary constructor; any missing key routes
 * through the Kotlin default-arguments constructor, looked up reflectively once and cached in
 * constructorRef. Writing passes all six properties to the writer in declaration order.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RouteResultJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RouteResult>() {

    /**
     * Volatile so a constructor cached by one thread is visible to others; a race only repeats the
     * lookup.
     */
    @Volatile
    private var constructorRef: Constructor<RouteResult>? = null

    private val options: JsonReader.Options = JsonReader.Options.of(
        "description",
        "duration",
        "distanceMeters",
        "travelAdvisory",
        "legs",
        "polyline")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(), "description")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType!!,
        emptySet(), "distanceMeters")
    private val nullableTravelAdvisoryAdapter: JsonAdapter<TravelAdvisory?> =
        moshi.adapter(TravelAdvisory::class.java, emptySet(), "travelAdvisory")
    private val listOfRouteLegAdapter: JsonAdapter<List<RouteLeg>> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java,
            RouteLeg::class.java),
        emptySet(), "legs")
    private val nullableEncodedPolylineAdapter: JsonAdapter<EncodedPolyline?> =
        moshi.adapter(EncodedPolyline::class.java, emptySet(), "polyline")

    override fun fromJson(reader: JsonReader): RouteResult {
        var description: String? = null
        var duration: String? = null
        // Starts at 0 because it is a primitive; bit 2 of mask0, not this value, tells whether the
        // key was read.
        var distanceMeters: Int = 0
        var travelAdvisory: TravelAdvisory? = null
        var legs: List<RouteLeg>? = null
        var polyline: EncodedPolyline? = null
        // Bits still set mark properties absent from the JSON; those take the constructor defaults.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "description", "description",
                        reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    duration = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "duration", "duration",
                        reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    distanceMeters = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "distanceMeters", "distanceMeters",
                        reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    // An explicit JSON null is accepted and still clears bit 3, giving the same
                    // null the default would.
                    travelAdvisory = nullableTravelAdvisoryAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    legs = listOfRouteLegAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "legs", "legs",
                        reader)
                    // 0x10 is bit 4. Bits 0 to 5 follow the order of the options list, so
                    // reordering either one breaks the mapping.
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    polyline = nullableEncodedPolylineAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -64 is -1 with the low six bits cleared, meaning every key was present. That is what
        // makes the casts below hold, because a non-nullable field clears its bit only after a
        // non-null read.
        if (mask0 == -64) {
            return RouteResult(
                description = description as String,
                duration = duration as String,
                distanceMeters = distanceMeters,
                travelAdvisory = travelAdvisory,
                legs = legs as List<RouteLeg>,
                polyline = polyline)
        }
        // The signature mirrors the six properties, then the Int mask and the marker type. It must
        // change whenever a property is added, removed or retyped.
        val localConstructor: Constructor<RouteResult> = this.constructorRef
            ?: RouteResult::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                TravelAdvisory::class.java,
                List::class.java,
                EncodedPolyline::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // Example: JSON with only duration and distanceMeters leaves mask0 at -7 (bits 0 and 3 to
        // 5 set). Description, travelAdvisory, legs and polyline then take their defaults, and the
        // null locals passed for them are ignored.
        return localConstructor.newInstance(
            description,
            duration,
            distanceMeters,
            travelAdvisory,
            legs,
            polyline,
            mask0,
            null)
    }

    override fun toJson(writer: JsonWriter, value_: RouteResult?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("description")
        stringAdapter.toJson(writer, value_.description)
        writer.name("duration")
        stringAdapter.toJson(writer, value_.duration)
        writer.name("distanceMeters")
        intAdapter.toJson(writer, value_.distanceMeters)
        writer.name("travelAdvisory")
        nullableTravelAdvisoryAdapter.toJson(writer, value_.travelAdvisory)
        writer.name("legs")
        listOfRouteLegAdapter.toJson(writer, value_.legs)
        writer.name("polyline")
        nullableEncodedPolylineAdapter.toJson(writer, value_.polyline)
        writer.endObject()
    }

    /**
     * Returns a fixed label naming the adapted type; the buildString argument is only an initial
     * capacity.
     */
    public override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("RouteResult").append(')')
    }
}
