/*
 * Converts StructuredFormat to and from JSON, delegating both keys to the NearbyDisplayName
 * adapter: mainText is required and secondaryText is optional.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class StructuredFormatJsonAdapter(moshi: Moshi) : JsonAdapter<StructuredFormat>() {

    private val options: JsonReader.Options = JsonReader.Options.of("mainText", "secondaryText")

    /**
     * Both adapter fields come from the same lookup and differ only in declared nullability;
     * fromJson alone decides which key may be null.
     */
    private val nearbyDisplayNameAdapter: JsonAdapter<NearbyDisplayName> =
        moshi.adapter(NearbyDisplayName::class.java, emptySet(), "mainText")
    private val nullableNearbyDisplayNameAdapter: JsonAdapter<NearbyDisplayName?> =
        moshi.adapter(NearbyDisplayName::class.java, emptySet(), "secondaryText")

    /**
     * A key without a default is required (missingProperty when absent); a JSON null for a
     * non-null key throws unexpectedNull. Unknown keys are skipped.
     */
    override fun fromJson(reader: JsonReader): StructuredFormat {
        // mainText starts null as a not-yet-seen marker; a value lands here only after the
        // non-null check.
        var mainText: NearbyDisplayName? = null
        var secondaryText: NearbyDisplayName? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> mainText = nearbyDisplayNameAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("mainText", "mainText", reader)
                // A JSON null secondaryText is accepted, the same as an absent one.
                1 -> secondaryText = nullableNearbyDisplayNameAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // {"secondaryText":{...}} alone reaches here with mainText null and throws missingProperty
        // after the object has been consumed.
        return StructuredFormat(
            mainText = mainText ?: throw Util.missingProperty("mainText", "mainText", reader),
            secondaryText = secondaryText,
        )
    }

    /**
     * Writes mainText, then secondaryText; a null secondaryText still goes through the nullable
     * adapter.
     */
    override fun toJson(writer: JsonWriter, value_: StructuredFormat?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("mainText")
        nearbyDisplayNameAdapter.toJson(writer, value_.mainText)
        writer.name("secondaryText")
        nullableNearbyDisplayNameAdapter.toJson(writer, value_.secondaryText)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(StructuredFormat)"
}
