/*
 * Converts AutocompleteResponse to and from a JSON object with a single suggestions array. Each
 * element of the array is handled by the AutocompleteSuggestion adapter that Moshi resolves for
 * the list type.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class AutocompleteResponseJsonAdapter(moshi: Moshi) : JsonAdapter<AutocompleteResponse>() {

    private val options: JsonReader.Options = JsonReader.Options.of("suggestions")

    /**
     * The parameterized List<AutocompleteSuggestion> type lets Moshi build a list adapter that
     * delegates each element, so an exception from one malformed suggestion fails the whole
     * response.
     */
    private val listOfAutocompleteSuggestionAdapter: JsonAdapter<List<AutocompleteSuggestion>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, AutocompleteSuggestion::class.java), emptySet(), "suggestions")

    /**
     * Every key has a default: an absent key keeps it. A JSON null for a non-null key throws
     * unexpectedNull. Unknown keys are skipped.
     */
    override fun fromJson(reader: JsonReader): AutocompleteResponse {
        // The local starts at the class default, so a response with no suggestions key, such as
        // {}, yields an empty list rather than null; an explicit null still throws.
        var suggestions: List<AutocompleteSuggestion> = emptyList()
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> suggestions = listOfAutocompleteSuggestionAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("suggestions", "suggestions", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return AutocompleteResponse(
            suggestions = suggestions,
        )
    }

    /**
     * Always writes the suggestions key, with [] for an empty list.
     */
    override fun toJson(writer: JsonWriter, value_: AutocompleteResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("suggestions")
        listOfAutocompleteSuggestionAdapter.toJson(writer, value_.suggestions)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(AutocompleteResponse)"
}
