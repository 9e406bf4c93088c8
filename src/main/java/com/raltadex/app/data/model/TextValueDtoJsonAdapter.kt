/*
 * Converts TextValueDto to and from JSON for Moshi. fromJson reads "text" and "value" in any order
 * and skips unknown names, then builds the object. toJson writes both keys back in that order.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class TextValueDtoJsonAdapter(moshi: Moshi) : JsonAdapter<TextValueDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("text", "value")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "text")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "value")

  override fun fromJson(reader: JsonReader): TextValueDto {
    var text: String? = null
    var value: Int? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // Indices 0 and 1 follow the order of names given to options.
      when (reader.selectName(this.options)) {
        0 -> text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text",
            reader)
        1 -> value = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__", "value",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both keys are required and neither has a default, so a missing key throws missingProperty
    // and the constructor is called directly with no bitmask.
    return TextValueDto(
      text = text ?: throw Util.missingProperty("text", "text", reader),
      value = value ?: throw Util.missingProperty("value__", "value", reader)
    )
  }

  /**
   * Passing null throws; callers that need null output must wrap this adapter with nullSafe.
   */
  override fun toJson(writer: JsonWriter, value_: TextValueDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("text")
    stringAdapter.toJson(writer, value_.text)
    writer.name("value")
    intAdapter.toJson(writer, value_.value)
    writer.endObject()
  }

  /**
   * Capacity 34 is the exact length of the result.
   */
  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("TextValueDto").append(')') }
}
