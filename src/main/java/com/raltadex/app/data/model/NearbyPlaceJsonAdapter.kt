/*
 * Reads and writes NearbyPlace for Moshi. fromJson fills one local per property from the keys in
 * options, using one delegate adapter per field type built once from the Moshi instance. It clears
 * a mask bit for each defaultable key it sees. Depending on the final mask, it calls the plain
 * constructor or the cached default-argument constructor, so absent keys get the class defaults.
 * toJson writes every property in declaration order.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class NearbyPlaceJsonAdapter(
    moshi: Moshi
) : JsonAdapter<NearbyPlace>() {

    /**
     * Order matters here: selectName returns the index into this list, and those indexes are the
     * branch numbers in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "displayName", "formattedAddress", "location",
        "rating", "userRatingCount", "regularOpeningHours",
        "priceLevel", "types", "primaryType"
    )

    /**
     * Shared by id and formattedAddress; both are non-null properties, so a JSON null for either
     * is rejected in fromJson.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "id")

    private val nullableNearbyDisplayNameAdapter: JsonAdapter<NearbyDisplayName?> =
        moshi.adapter(NearbyDisplayName::class.java, emptySet(), "displayName")

    private val nullableNearbyLatLngAdapter: JsonAdapter<NearbyLatLng?> =
        moshi.adapter(NearbyLatLng::class.java, emptySet(), "location")

    private val nullableDoubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "rating")

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "userRatingCount")

    private val nullableNearbyOpeningHoursAdapter: JsonAdapter<NearbyOpeningHours?> =
        moshi.adapter(NearbyOpeningHours::class.java, emptySet(), "regularOpeningHours")

    /**
     * Shared by priceLevel and primaryType, which are both nullable strings.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "priceLevel")

    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "types")

    /**
     * Looked up on the first read that needs it; a race between threads only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<NearbyPlace>? = null

    override fun fromJson(reader: JsonReader): NearbyPlace {
        var id: String? = null
        var displayName: NearbyDisplayName? = null
        var formattedAddress: String? = null
        var location: NearbyLatLng? = null
        var rating: Double? = null
        var userRatingCount: Int? = null
        var regularOpeningHours: NearbyOpeningHours? = null
        var priceLevel: String? = null
        var types: List<String>? = null
        var primaryType: String? = null
        // Bit i matches constructor parameter i, and a set bit requests that parameter's default.
        // Only the seven parameters with defaults clear their bits (2 and 4 through 9), while id,
        // displayName and location keep bits 0, 1 and 3 set.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = this.stringAdapter.fromJson(reader)
                    if (id == null) throw Util.unexpectedNull("id", "id", reader)
                }
                // displayName and location have no defaults, so they clear no bit and are passed
                // as null when absent.
                1 -> displayName = this.nullableNearbyDisplayNameAdapter.fromJson(reader)
                2 -> {
                    // A JSON null here throws instead of falling back to the empty-string default.
                    formattedAddress = this.stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("formattedAddress", "formattedAddress", reader)

                    mask0 = mask0 and 0x4.inv()
                }
                3 -> location = this.nullableNearbyLatLngAdapter.fromJson(reader)
                4 -> {
                    rating = this.nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    userRatingCount = this.nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    regularOpeningHours = this.nullableNearbyOpeningHoursAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    priceLevel = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80.inv()
                }
                8 -> {
                    types = this.listOfStringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("types_", "types", reader)

                    mask0 = mask0 and 0x100.inv()
                }
                9 -> {
                    primaryType = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x200.inv()
                }
            }
        }
        reader.endObject()
        // Clearing 4 + 16 + 32 + 64 + 128 + 256 + 512 = 1012 from -1 gives -1013, so this branch
        // runs only when every defaultable key was present. The casts hold because
        // formattedAddress and types throw on null when read.
        if (mask0 == -1013) {
            return NearbyPlace(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                displayName = displayName,
                formattedAddress = formattedAddress as String,
                location = location,
                rating = rating,
                userRatingCount = userRatingCount,
                regularOpeningHours = regularOpeningHours,
                priceLevel = priceLevel,
                types = types as List<String>,
                primaryType = primaryType
            )
        }

        var constructor = constructorRef
        if (constructor == null) {
            // The ten property types come first, then the mask int and the marker, matching the
            // newInstance call that passes null as the marker.
            constructor = NearbyPlace::class.java.getDeclaredConstructor(
                String::class.java, NearbyDisplayName::class.java, String::class.java, NearbyLatLng::class.java,
                Double::class.javaObjectType, Int::class.javaObjectType, NearbyOpeningHours::class.java,
                String::class.java, List::class.java, String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            constructorRef = constructor
        }
        val instance = constructor.newInstance(
            when {
                // A missing id fails the same way on both paths, before any object is built.
                id != null -> id
                else -> {
                    throw Util.missingProperty("id", "id", reader)
                }
            }, displayName, formattedAddress, location, rating, userRatingCount, regularOpeningHours, priceLevel,
            types, primaryType, mask0, null
        )
        return instance
    }

    override fun toJson(writer: JsonWriter, value_: NearbyPlace?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Null properties are still handed to their adapters; whether the name and null appear in
        // the output depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("id")
        this.stringAdapter.toJson(writer, value_.id)
        writer.name("displayName")
        this.nullableNearbyDisplayNameAdapter.toJson(writer, value_.displayName)
        writer.name("formattedAddress")
        this.stringAdapter.toJson(writer, value_.formattedAddress)
        writer.name("location")
        this.nullableNearbyLatLngAdapter.toJson(writer, value_.location)
        writer.name("rating")
        this.nullableDoubleAdapter.toJson(writer, value_.rating)
        writer.name("userRatingCount")
        this.nullableIntAdapter.toJson(writer, value_.userRatingCount)
        writer.name("regularOpeningHours")
        this.nullableNearbyOpeningHoursAdapter.toJson(writer, value_.regularOpeningHours)
        writer.name("priceLevel")
        this.nullableStringAdapter.toJson(writer, value_.priceLevel)
        writer.name("types")
        this.listOfStringAdapter.toJson(writer, value_.types)
        writer.name("primaryType")
        this.nullableStringAdapter.toJson(writer, value_.primaryType)
        writer.endObject()
    }

    /**
     * Capacity 33 is the exact length of "GeneratedJsonAdapter(NearbyPlace)": 21 + 11 + 1
     * characters.
     */
    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("NearbyPlace").append(')')
    }
}
