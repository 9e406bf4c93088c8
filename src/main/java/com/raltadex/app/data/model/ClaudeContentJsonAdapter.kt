/*
 * Moshi adapter for ClaudeContent that matches fields by their index in options, skips unknown
 * names and rejects JSON nulls. mask0 records whether text was supplied. If it was, the plain
 * constructor runs; otherwise a cached reflective defaults constructor applies the Kotlin default.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ClaudeContentJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ClaudeContent>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type",
      "text")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "type")

  @Volatile
  private var constructorRef: Constructor<ClaudeContent>? = null

  override fun fromJson(reader: JsonReader): ClaudeContent {
    var type: String? = null
    var text: String? = null
    // -1 has every bit set, marking all optional parameters as defaulted. Reading text clears bit
    // 1 (value 2), and -1 with that bit cleared is -3.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A repeated key overwrites the earlier value, so the last occurrence wins; a JSON null
        // throws through Util.unexpectedNull.
        0 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
        1 -> {
          text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text", reader)
          mask0 = -3
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    if (mask0 == -3) {
      return ClaudeContent(
          type = type ?: throw Util.missingProperty("type", "type", reader),
          text = text as String
      )
    } else {
      // "text" was absent: let the defaults constructor fill it in.
      val localConstructor: Constructor<ClaudeContent> = this.constructorRef
          ?: ClaudeContent::class.java.getDeclaredConstructor(String::class.java, String::class.java,
              Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The reflective constructor takes both strings, the mask and a marker. With mask -1, the
      // null passed for text is replaced by the empty-string default, and constructorRef keeps the
      // lookup for later calls.
      return localConstructor.newInstance(
          type ?: throw Util.missingProperty("type", "type", reader),
          text,
          mask0,
          null
      )
    }
  }

  /**
   * A null value throws instead of writing JSON null, and text is written even when it holds the
   * default.
   */
  override fun toJson(writer: JsonWriter, value: ClaudeContent?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value.type)
    writer.name("text")
    stringAdapter.toJson(writer, value.text)
    writer.endObject()
  }

  override fun toString(): String = buildString(35) { append("GeneratedJsonAdapter(").append("ClaudeContent").append(')') }
}
