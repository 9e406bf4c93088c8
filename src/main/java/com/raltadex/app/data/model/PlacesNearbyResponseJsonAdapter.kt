/*
 * Reads and writes PlacesNearbyResponse JSON, handing the places list to a Moshi list adapter.
 * Reading tracks in a bitmask whether places appeared. It then picks either the plain constructor
 * or the default-argument one, so that an absent key becomes the class default.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PlacesNearbyResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PlacesNearbyResponse>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "places",
        )

    private val listOfNearbyPlaceAdapter: JsonAdapter<List<NearbyPlace>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                NearbyPlace::class.java,
            ),
            emptySet(),
            "places",
        )

    /**
     * Reflective default-argument constructor, cached after the first lookup; it is volatile so
     * other threads see the stored handle.
     */
    @Volatile
    private var constructorRef: Constructor<PlacesNearbyResponse>? = null

    override fun fromJson(reader: JsonReader): PlacesNearbyResponse {
        reader.beginObject()
        var places: List<NearbyPlace>? = null
        // Bit 0 stands for places and is cleared only when that key is read.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unrecognized keys are skipped together with their values.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    places = listOfNearbyPlaceAdapter.fromJson(reader)
                    // A JSON null for places throws rather than falling back to the empty default.
                    if (places == null) {
                        throw Util.unexpectedNull(
                            "places",
                            "places",
                            reader,
                        )
                    }
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
            }
        }
        reader.endObject()
        // Mask 0xfffffffe means places was read, so the not-null assertion cannot fail.
        if (mask0 == 0xfffffffe.toInt()) {
            @Suppress("UNCHECKED_CAST")
            return PlacesNearbyResponse(
                places = places!!,
            )
        } else {
            // Example: parsing {} leaves the mask at -1, so this constructor receives null places
            // plus the mask and fills in an empty list.
            val localConstructor: Constructor<PlacesNearbyResponse> =
                this.constructorRef ?: PlacesNearbyResponse::class.java
                    .getDeclaredConstructor(
                        List::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER,
                    ).also { this.constructorRef = it }
            return localConstructor.newInstance(
                places,
                mask0,
                /* DefaultConstructorMarker = */ null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: PlacesNearbyResponse?) {
        // Null input is rejected; wrap the adapter with nullSafe() to write nullable values.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("places")
        listOfNearbyPlaceAdapter.toJson(writer, value.places)
        writer.endObject()
    }

    override fun toString(): String =
        buildString(42) {
            append("GeneratedJsonAdapter(").append("PlacesNearbyResponse")
            append(')')
        }
}
