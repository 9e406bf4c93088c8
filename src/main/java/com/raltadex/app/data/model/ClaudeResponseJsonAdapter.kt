/*
 * Converts ClaudeResponse to and from JSON. fromJson reads keys in any order into local nullable
 * variables, skipping unknown keys, and only checks after the closing brace that each required key
 * was seen. stop_reason is the one key that may be absent or null. toJson writes all seven keys in
 * a fixed order through the same adapters.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ClaudeResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ClaudeResponse>() {
  /**
   * selectName returns indexes 0 to 6 in this order, and each index picks a branch in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "type", "role", "content",
      "model", "stop_reason", "usage")

  /**
   * One String adapter serves id, type, role and model.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val listOfClaudeContentAdapter: JsonAdapter<List<ClaudeContent>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ClaudeContent::class.java),
      emptySet(), "content")

  /**
   * The same String lookup as stringAdapter, typed as nullable so that a JSON null read for
   * stop_reason is kept rather than rejected.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "stopReason")

  private val claudeUsageAdapter: JsonAdapter<ClaudeUsage> = moshi.adapter(ClaudeUsage::class.java,
      emptySet(), "usage")

  override fun fromJson(reader: JsonReader): ClaudeResponse {
    var id: String? = null
    var type: String? = null
    var role: String? = null
    var content: List<ClaudeContent>? = null
    var model: String? = null
    // Stays null when stop_reason is absent, which ClaudeResponse accepts.
    var stopReason: String? = null
    var usage: ClaudeUsage? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null for a required key fails at once with unexpectedNull, while an absent
        // key fails later with missingProperty. A repeated key keeps its last value.
        0 -> {
          // id
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          // type
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
        }
        2 -> {
          // role
          role = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("role", "role", reader)
        }
        3 -> {
          // content
          content = listOfClaudeContentAdapter.fromJson(reader) ?: throw Util.unexpectedNull("content", "content", reader)
        }
        4 -> {
          // model
          model = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("model", "model",
              reader)
        }
        5 -> {
          // stopReason
          stopReason = nullableStringAdapter.fromJson(reader)
        }
        6 -> {
          // usage
          usage = claudeUsageAdapter.fromJson(reader) ?: throw Util.unexpectedNull("usage", "usage",
              reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Required keys are checked in argument order, so if several are absent, the first one from id
    // to usage is reported.
    return ClaudeResponse(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader),
        role = role ?: throw Util.missingProperty("role", "role", reader),
        content = content ?: throw Util.missingProperty("content", "content", reader),
        model = model ?: throw Util.missingProperty("model", "model", reader),
        stopReason = stopReason,
        usage = usage ?: throw Util.missingProperty("usage", "usage", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ClaudeResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("role")
    stringAdapter.toJson(writer, value_.role)
    writer.name("content")
    listOfClaudeContentAdapter.toJson(writer, value_.content)
    writer.name("model")
    stringAdapter.toJson(writer, value_.model)
    // Whether a null stopReason is written as a JSON null or dropped depends on the writer's
    // serializeNulls setting.
    writer.name("stop_reason")
    nullableStringAdapter.toJson(writer, value_.stopReason)
    writer.name("usage")
    claudeUsageAdapter.toJson(writer, value_.usage)
    writer.endObject()
  }

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("ClaudeResponse").append(')') }
}
