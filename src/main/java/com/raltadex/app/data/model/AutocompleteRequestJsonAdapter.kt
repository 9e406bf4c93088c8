/*
 * Converts AutocompleteRequest to and from JSON with the keys input and locationBias, reading them
 * in any order and writing them in that order. input is required: an absent key throws
 * missingProperty once the object is closed, while an absent or null locationBias leaves the
 * request without a bias.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AutocompleteRequestJsonAdapter(moshi: Moshi) : JsonAdapter<AutocompleteRequest>() {

    private val options: JsonReader.Options = JsonReader.Options.of("input", "locationBias")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "input")
    private val nullableNearbyLocationRestrictionAdapter: JsonAdapter<NearbyLocationRestriction?> =
        moshi.adapter(NearbyLocationRestriction::class.java, emptySet(), "locationBias")

    /**
     * A key without a default is required (missingProperty when absent); a JSON null for a
     * non-null key throws unexpectedNull. Unknown keys are skipped.
     */
    override fun fromJson(reader: JsonReader): AutocompleteRequest {
        var input: String? = null
        var locationBias: NearbyLocationRestriction? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> input = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("input", "input", reader)
                // There is no null check here: a JSON null locationBias is accepted and stored as
                // null, the same as leaving the key out.
                1 -> locationBias = nullableNearbyLocationRestrictionAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // {} fails here on input, while {"input":"cafe"} returns a request with a null bias.
        return AutocompleteRequest(
            input = input ?: throw Util.missingProperty("input", "input", reader),
            locationBias = locationBias,
        )
    }

    /**
     * Writes input first, then locationBias. A null bias goes through the nullable adapter, so
     * whether its key appears with null depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: AutocompleteRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("input")
        stringAdapter.toJson(writer, value_.input)
        writer.name("locationBias")
        nullableNearbyLocationRestrictionAdapter.toJson(writer, value_.locationBias)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(AutocompleteRequest)"
}
