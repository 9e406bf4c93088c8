/*
 * Converts PlacesNearbyRequest to and from JSON with Moshi, handing each property to a child
 * adapter that is taken from the Moshi instance at construction. Reading walks the object once and
 * matches keys by their index in options. It records in a bitmask which of the defaulted
 * properties were present, and that mask decides whether the plain constructor or the
 * default-argument constructor builds the result. Writing always emits all four properties in a
 * fixed order, defaults included.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PlacesNearbyRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PlacesNearbyRequest>() {
    /**
     * The key order here fixes the indices that selectName returns, so it must match the branch
     * numbers in fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "includedTypes",
            "maxResultCount",
            "locationRestriction",
            "rankPreference",
        )

    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(),
            "includedTypes",
        )

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(
            Int::class.javaPrimitiveType,
            emptySet(),
            "maxResultCount",
        )

    private val nearbyLocationRestrictionAdapter: JsonAdapter<NearbyLocationRestriction> =
        moshi.adapter(
            NearbyLocationRestriction::class.java,
            emptySet(),
            "locationRestriction",
        )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "rankPreference",
        )

    /**
     * Holds the reflective handle to the default-argument constructor, looked up on first use; it
     * is volatile so a handle stored by one thread is visible to the others.
     */
    @Volatile
    private var constructorRef: Constructor<PlacesNearbyRequest>? = null

    override fun fromJson(reader: JsonReader): PlacesNearbyRequest {
        reader.beginObject()
        var includedTypes: List<String>? = null
        // Zero is only a placeholder: when the key is absent, its mask bit stays set and the
        // constructor substitutes the default of 10.
        var maxResultCount: Int = 0
        var locationRestriction: NearbyLocationRestriction? = null
        var rankPreference: String? = null
        // Bit n stands for constructor parameter n, and starting at -1 marks every parameter as
        // absent; only the two defaulted ones, maxResultCount (bit 1) and rankPreference (bit 3),
        // ever get cleared.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys that are not in options are ignored along with their whole value.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    includedTypes = listOfStringAdapter.fromJson(reader)
                    if (includedTypes == null) {
                        // An explicit JSON null fails at once, while a key that never appears is
                        // reported later as missing.
                        throw Util.unexpectedNull(
                            "includedTypes",
                            "includedTypes",
                            reader,
                        )
                    }
                }

                1 -> {
                    maxResultCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "maxResultCount",
                        "maxResultCount",
                        reader,
                    )
                    mask0 = mask0 and 0xfffffffd.toInt()
                }

                2 -> {
                    locationRestriction = nearbyLocationRestrictionAdapter.fromJson(reader)
                    if (locationRestriction == null) {
                        throw Util.unexpectedNull(
                            "locationRestriction",
                            "locationRestriction",
                            reader,
                        )
                    }
                }

                3 -> {
                    rankPreference = stringAdapter.fromJson(reader)
                    if (rankPreference == null) {
                        throw Util.unexpectedNull(
                            "rankPreference",
                            "rankPreference",
                            reader,
                        )
                    }
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
            }
        }
        reader.endObject()
        // The value 0xfffffff5 means bits 1 and 3 were both cleared, so every defaulted value was
        // read and the ordinary constructor can be called; rankPreference is non-null here because
        // clearing bit 3 required it.
        if (mask0 == 0xfffffff5.toInt()) {
            @Suppress("UNCHECKED_CAST")
            return PlacesNearbyRequest(
                includedTypes = includedTypes ?: throw Util.missingProperty(
                        "includedTypes",
                        "includedTypes",
                        reader,
                    ),
                maxResultCount = maxResultCount,
                locationRestriction = locationRestriction ?: throw Util.missingProperty(
                        "locationRestriction",
                        "locationRestriction",
                        reader,
                    ),
                rankPreference = rankPreference!!,
            )
        } else {
            // Example: a body with only includedTypes and locationRestriction leaves the mask at
            // -1, so this constructor receives maxResultCount 0 and rankPreference null, yet it
            // builds the object with 10 and DISTANCE.
            val localConstructor: Constructor<PlacesNearbyRequest> =
                this.constructorRef ?: PlacesNearbyRequest::class.java.getDeclaredConstructor(
                        List::class.java,
                        Int::class.javaPrimitiveType,
                        NearbyLocationRestriction::class.java,
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER,
                    ).also { this.constructorRef = it }
            // Required properties are still checked, so a missing includedTypes or
            // locationRestriction throws before the constructor runs.
            return localConstructor.newInstance(
                includedTypes ?: throw Util.missingProperty(
                        "includedTypes",
                        "includedTypes",
                        reader,
                    ),
                maxResultCount,
                locationRestriction ?: throw Util.missingProperty(
                        "locationRestriction",
                        "locationRestriction",
                        reader,
                    ),
                rankPreference,
                mask0,
                /* DefaultConstructorMarker = */ null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: PlacesNearbyRequest?) {
        // Null input is rejected; callers that need null support must wrap the adapter with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("includedTypes")
        listOfStringAdapter.toJson(writer, value.includedTypes)
        writer.name("maxResultCount")
        intAdapter.toJson(writer, value.maxResultCount)
        writer.name("locationRestriction")
        nearbyLocationRestrictionAdapter.toJson(writer, value.locationRestriction)
        writer.name("rankPreference")
        stringAdapter.toJson(writer, value.rankPreference)
        writer.endObject()
    }

    override fun toString(): String =
        buildString(41) {
            append("GeneratedJsonAdapter(").append("PlacesNearbyRequest")
            append(')')
        }
}
