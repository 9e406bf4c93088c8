/*
 * Converts AutocompleteSuggestion to and from JSON. Only placePrediction is read; every other key
 * of the suggestion object is discarded.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AutocompleteSuggestionJsonAdapter(moshi: Moshi) : JsonAdapter<AutocompleteSuggestion>() {

    private val options: JsonReader.Options = JsonReader.Options.of("placePrediction")

    /**
     * This adapter is nullable, so both an absent key and a JSON null leave placePrediction null.
     * A present prediction is parsed by the AutocompletePrediction adapter, whose own required-key
     * checks can still throw.
     */
    private val nullableAutocompletePredictionAdapter: JsonAdapter<AutocompletePrediction?> =
        moshi.adapter(AutocompletePrediction::class.java, emptySet(), "placePrediction")

    /**
     * Every key has a default: an absent key keeps it. A JSON null for a non-null key throws
     * unexpectedNull. Unknown keys are skipped.
     */
    override fun fromJson(reader: JsonReader): AutocompleteSuggestion {
        var placePrediction: AutocompletePrediction? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> placePrediction = nullableAutocompletePredictionAdapter.fromJson(reader)
                -1 -> {
                    // For example, {"queryPrediction":{...}} goes through this branch and yields a
                    // suggestion whose placePrediction is null.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return AutocompleteSuggestion(
            placePrediction = placePrediction,
        )
    }

    /**
     * Writes the one key even when the prediction is null.
     */
    override fun toJson(writer: JsonWriter, value_: AutocompleteSuggestion?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("placePrediction")
        nullableAutocompletePredictionAdapter.toJson(writer, value_.placePrediction)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(AutocompleteSuggestion)"
}
