/*
 * Converts ComputeRoutesResponse to and from JSON with Moshi, reading only the routes key and
 * skipping all others. A mask bit records whether routes appeared. If it did, the plain
 * constructor is used; otherwise a cached reflective default-arguments constructor supplies the
 * empty list.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ComputeRoutesResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ComputeRoutesResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("routes")

  private val listOfRouteResultAdapter: JsonAdapter<List<RouteResult>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, RouteResult::class.java),
      emptySet(), "routes")

  @Volatile
  private var constructorRef: Constructor<ComputeRoutesResponse>? = null

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("ComputeRoutesResponse").append(')') }

  override fun fromJson(reader: JsonReader): ComputeRoutesResponse {
    var routes: List<RouteResult>? = null
    // Bit 0 stays set while routes is absent, which asks the default constructor for the emptyList
    // default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A routes key holding JSON null throws instead of becoming an empty list.
          routes = listOfRouteResultAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("routes", "routes", reader)
          mask0 = mask0 and 0xFFFFFFFE.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xFFFFFFFE means routes was read, so the non-null assertion holds.
    if (mask0 == 0xFFFFFFFE.toInt()) {
      @Suppress("UNCHECKED_CAST")
      return ComputeRoutesResponse(
        routes = routes!!
      )
    } else {
      // Reached only when routes was missing: the body {} leaves mask0 at -1 and yields an empty
      // route list.
      @Suppress("UNCHECKED_CAST")
      val localConstructor = constructorRef ?: ComputeRoutesResponse::class.java.getDeclaredConstructor(
          List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          constructorRef = it }
      return localConstructor.newInstance(
          routes,
          mask0,
          null)
    }
  }

  /**
   * Null values throw unless the adapter is wrapped with nullSafe; the routes list is written even
   * when empty.
   */
  override fun toJson(writer: JsonWriter, value_: ComputeRoutesResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("routes")
    listOfRouteResultAdapter.toJson(writer, value_.routes)
    writer.endObject()
  }
}
