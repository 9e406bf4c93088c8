/*
 * Converts ClaudeRequest to and from a JSON object with keys model, max_tokens, system and
 * messages. fromJson keeps a bit mask of which of model and max_tokens it read. If it read both,
 * it calls the primary constructor; otherwise it calls the Kotlin synthetic defaults constructor,
 * which it looks up by reflection and caches. toJson writes all four keys in a fixed order.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ClaudeRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ClaudeRequest>() {
  /**
   * selectName returns a key's index in this list, so this order must match the numbered branches
   * in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("model", "max_tokens", "system",
      "messages")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "model")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "maxTokens")

  private val listOfClaudeMessageAdapter: JsonAdapter<List<ClaudeMessage>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ClaudeMessage::class.java),
      emptySet(), "messages")

  @Volatile
  private var constructorRef: Constructor<ClaudeRequest>? = null

  override fun fromJson(reader: JsonReader): ClaudeRequest {
    var model: String? = null
    var maxTokens: Int = 0
    var system: String? = null
    var messages: List<ClaudeMessage>? = null
    // All bits start set, with bit 0 tracking model and bit 1 tracking max_tokens; a cleared bit
    // means the JSON supplied that value.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // model
          model = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("model", "model",
              reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // maxTokens
          maxTokens = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maxTokens",
              "max_tokens", reader)
          // With both keys read, the mask ends as 0xfffffffc.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          // system
          system = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("system", "system",
              reader)
        }
        3 -> {
          // messages
          messages = listOfClaudeMessageAdapter.fromJson(reader) ?: throw Util.unexpectedNull("messages", "messages", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This holds only when bits 0 and 1 are both cleared, so model!! cannot meet null; system and
    // messages must be present in either branch.
    if (mask0 == 0xfffffffc.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ClaudeRequest(
          model = model!!,
          maxTokens = maxTokens,
          system = system ?: throw Util.missingProperty("system", "system", reader),
          messages = messages ?: throw Util.missingProperty("messages", "messages", reader)
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor, which applies the default values
      val defaultsConstructor: Constructor<ClaudeRequest> = this.constructorRef
          ?: ClaudeRequest::class.java.getDeclaredConstructor(String::class.java,
          Int::class.javaPrimitiveType, String::class.java, List::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // Each parameter whose mask bit is still set takes its default value. For example, JSON with
      // model but no max_tokens leaves mask 0xfffffffe, so maxTokens is defaulted.
      @Suppress("UNCHECKED_CAST")
      val constructorResult = defaultsConstructor.newInstance(
          /* model = */ model,
          /* maxTokens = */ maxTokens,
          /* system = */ system ?: throw Util.missingProperty("system", "system", reader),
          /* messages = */ messages ?: throw Util.missingProperty("messages", "messages", reader),
          /* mask0 = */ mask0,
          /* DefaultConstructorMarker = */ null
      ) as ClaudeRequest
      return constructorResult
    }
  }

  /**
   * A null value throws rather than being written as JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: ClaudeRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("model")
    stringAdapter.toJson(writer, value_.model)
    writer.name("max_tokens")
    intAdapter.toJson(writer, value_.maxTokens)
    writer.name("system")
    stringAdapter.toJson(writer, value_.system)
    writer.name("messages")
    listOfClaudeMessageAdapter.toJson(writer, value_.messages)
    writer.endObject()
  }

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("ClaudeRequest").append(')') }
}
