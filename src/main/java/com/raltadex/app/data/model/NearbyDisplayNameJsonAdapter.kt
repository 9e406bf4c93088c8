/*
 * Reads and writes a NearbyDisplayName as a JSON object with keys "text" and "languageCode". One
 * String adapter from Moshi serves both fields. fromJson fills nullable locals as the keys arrive
 * in any order, skips unknown keys, and builds the value after the object closes. toJson writes
 * text, then languageCode.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class NearbyDisplayNameJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<NearbyDisplayName>() {
    private val options: JsonReader.Options = JsonReader.Options.of("text", "languageCode")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "text")

    public override fun fromJson(reader: JsonReader): NearbyDisplayName {
        var text: String? = null
        var languageCode: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text",
                    "text", reader)
                // An explicit null languageCode throws, unlike an absent one, which falls back to
                // "en" below.
                1 -> languageCode = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("languageCode", "languageCode", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return NearbyDisplayName(
            text = text ?: throw Util.missingProperty("text", "text", reader),
            languageCode = languageCode ?: "en"
        )
    }

    public override fun toJson(writer: JsonWriter, value_: NearbyDisplayName?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("text")
        stringAdapter.toJson(writer, value_.text)
        writer.name("languageCode")
        stringAdapter.toJson(writer, value_.languageCode)
        writer.endObject()
    }

    /**
     * The capacity of 39 is the exact length: 21 for the prefix, 17 for the name and 1 for the
     * parenthesis.
     */
    public override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("NearbyDisplayName").append(')')
    }
}
