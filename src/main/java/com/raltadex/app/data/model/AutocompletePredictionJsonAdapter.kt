/*
 * Converts AutocompletePrediction to and from JSON objects keyed placeId, text, structuredFormat
 * and distanceMeters. fromJson walks the object once, matching each key against options by index
 * and handing its value to the sub-adapter looked up in the constructor. The two required values
 * are checked only after the object closes, so a missing key still lets the whole object be
 * consumed first. toJson writes the four keys in a fixed order through the same sub-adapters.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AutocompletePredictionJsonAdapter(moshi: Moshi) : JsonAdapter<AutocompletePrediction>() {

    /**
     * The positions in this list are the indices selectName returns, so the when branches in
     * fromJson depend on this order: reordering the names without renumbering the branches would
     * send values to the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("placeId", "text", "structuredFormat", "distanceMeters")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "placeId")
    private val nearbyDisplayNameAdapter: JsonAdapter<NearbyDisplayName> =
        moshi.adapter(NearbyDisplayName::class.java, emptySet(), "text")
    private val nullableStructuredFormatAdapter: JsonAdapter<StructuredFormat?> =
        moshi.adapter(StructuredFormat::class.java, emptySet(), "structuredFormat")
    /**
     * The boxed Integer type gives an adapter that passes a JSON null through as null instead of
     * failing on it.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "distanceMeters")

    /**
     * A key without a default is required (missingProperty when absent); a JSON null for a
     * non-null key throws unexpectedNull. Unknown keys are skipped.
     */
    override fun fromJson(reader: JsonReader): AutocompletePrediction {
        // Each local starts null and takes the value of its key; if a key appears twice, its last
        // value wins.
        var placeId: String? = null
        var text: NearbyDisplayName? = null
        var structuredFormat: StructuredFormat? = null
        var distanceMeters: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> placeId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("placeId", "placeId", reader)
                1 -> text = nearbyDisplayNameAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("text", "text", reader)
                2 -> structuredFormat = nullableStructuredFormatAdapter.fromJson(reader)
                3 -> distanceMeters = nullableIntAdapter.fromJson(reader)
                -1 -> {
                    // selectName returns -1 without consuming the unmatched name, so both the name
                    // and its whole value, nested objects included, are skipped to keep the reader
                    // on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return AutocompletePrediction(
            placeId = placeId ?: throw Util.missingProperty("placeId", "placeId", reader),
            text = text ?: throw Util.missingProperty("text", "text", reader),
            structuredFormat = structuredFormat,
            distanceMeters = distanceMeters,
        )
    }

    override fun toJson(writer: JsonWriter, value_: AutocompletePrediction?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("placeId")
        stringAdapter.toJson(writer, value_.placeId)
        writer.name("text")
        nearbyDisplayNameAdapter.toJson(writer, value_.text)
        writer.name("structuredFormat")
        nullableStructuredFormatAdapter.toJson(writer, value_.structuredFormat)
        writer.name("distanceMeters")
        nullableIntAdapter.toJson(writer, value_.distanceMeters)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(AutocompletePrediction)"
}
