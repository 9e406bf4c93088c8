/*
 * Reads and writes a NearbyCircle as a JSON object with keys "center" and "radius". Both
 * sub-adapters are looked up once from the Moshi instance at construction: the center object goes
 * through the NearbyLatLng adapter and the radius through the Double adapter. fromJson collects
 * the keys in any order into nullable locals and builds the circle only after the object closes.
 * toJson writes both keys in a fixed order.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class NearbyCircleJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<NearbyCircle>() {
    /**
     * The index order matters: selectName returns 0 for "center" and 1 for "radius", which matches
     * the branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("center", "radius")

    private val nearbyLatLngAdapter: JsonAdapter<NearbyLatLng> =
        moshi.adapter(NearbyLatLng::class.java, emptySet(), "center")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java,
            emptySet(), "radius")

    public override fun fromJson(reader: JsonReader): NearbyCircle {
        var center: NearbyLatLng? = null
        var radius: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A repeated key overwrites the earlier value. An explicit JSON null throws
                // instead of leaving the field unset.
                0 -> center = nearbyLatLngAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "center", "center", reader)
                1 -> radius = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("radius",
                    "radius", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return NearbyCircle(
            center = center ?: throw Util.missingProperty("center", "center", reader),
            radius = radius ?: throw Util.missingProperty("radius", "radius", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: NearbyCircle?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("center")
        nearbyLatLngAdapter.toJson(writer, value_.center)
        writer.name("radius")
        doubleAdapter.toJson(writer, value_.radius)
        writer.endObject()
    }

    /**
     * The capacity of 34 is the exact length: 21 for the prefix, 12 for the name and 1 for the
     * parenthesis.
     */
    public override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("NearbyCircle").append(')')
    }
}
