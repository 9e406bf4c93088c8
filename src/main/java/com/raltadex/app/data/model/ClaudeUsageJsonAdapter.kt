/*
 * Converts ClaudeUsage to and from a JSON object holding two integer token counts. fromJson reads
 * both keys through one Int adapter and ignores unknown keys. It fails if either count is null or
 * absent. toJson writes input_tokens and then output_tokens.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ClaudeUsageJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ClaudeUsage>() {
  private val options: JsonReader.Options = JsonReader.Options.of("input_tokens", "output_tokens")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "inputTokens")

  override fun fromJson(reader: JsonReader): ClaudeUsage {
    // Nullable so that null can mean not yet seen; zero is a real count, so a 0 placeholder could
    // not tell an absent key from an explicit 0.
    var inputTokens: Int? = null
    var outputTokens: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // inputTokens
          inputTokens = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("inputTokens",
              "input_tokens", reader)
        }
        1 -> {
          // outputTokens
          outputTokens = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("outputTokens",
              "output_tokens", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A repeated key keeps its last value, and if both keys are missing, input_tokens is the one
    // reported.
    return ClaudeUsage(
        inputTokens = inputTokens ?: throw Util.missingProperty("inputTokens", "input_tokens",
            reader),
        outputTokens = outputTokens ?: throw Util.missingProperty("outputTokens", "output_tokens",
            reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ClaudeUsage?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("input_tokens")
    intAdapter.toJson(writer, value_.inputTokens)
    writer.name("output_tokens")
    intAdapter.toJson(writer, value_.outputTokens)
    writer.endObject()
  }

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("ClaudeUsage").append(')') }
}
