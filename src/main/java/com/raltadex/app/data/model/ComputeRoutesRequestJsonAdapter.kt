/*
 * Converts ComputeRoutesRequest to and from JSON with Moshi. fromJson matches each key against
 * options and reads it with that field's delegate adapter. It clears a mask bit for every
 * defaulted field it sees, and the mask then decides between the plain constructor and the Kotlin
 * default-arguments constructor, which is found by reflection and cached in constructorRef. toJson
 * writes all seven fields in a fixed order.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ComputeRoutesRequestJsonAdapter(moshi: Moshi) : JsonAdapter<ComputeRoutesRequest>() {
  /**
   * Key order here fixes the indices that selectName returns, so it must stay in step with the
   * when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("origin", "destination",
      "travelMode", "routingPreference", "computeAlternativeRoutes", "extraComputations",
      "routeModifiers")

  /**
   * One waypoint adapter serves both origin and destination, as the string adapter serves both
   * travelMode and routingPreference.
   */
  private val routeWaypointAdapter: JsonAdapter<RouteWaypoint> = moshi.adapter(RouteWaypoint::class.java,
      emptySet(), "origin")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "travelMode")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "computeAlternativeRoutes")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "extraComputations")

  private val routeModifiersAdapter: JsonAdapter<RouteModifiers> =
      moshi.adapter(RouteModifiers::class.java, emptySet(), "routeModifiers")

  /**
   * Holds the reflective default-arguments constructor after its first lookup, so later reads with
   * missing fields reuse it.
   */
  @Volatile
  private var constructorRef: Constructor<ComputeRoutesRequest>? = null

  /**
   * Capacity 42 is the exact length: 21 for the prefix, 20 for the class name, 1 for the closing
   * parenthesis.
   */
  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("ComputeRoutesRequest").append(')') }

  override fun fromJson(reader: JsonReader): ComputeRoutesRequest {
    var origin: RouteWaypoint? = null
    var destination: RouteWaypoint? = null
    var travelMode: String? = null
    var routingPreference: String? = null
    var computeAlternativeRoutes: Boolean? = false
    var extraComputations: List<String>? = null
    var routeModifiers: RouteModifiers? = null
    // Starts with all bits set; bits 2 to 6 stand for travelMode through routeModifiers, and a bit
    // left set tells the default constructor to use that field's default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for any field throws rather than falling back to a default.
        0 -> origin = routeWaypointAdapter.fromJson(reader) ?: throw Util.unexpectedNull("origin",
            "origin", reader)
        1 -> destination = routeWaypointAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("destination", "destination", reader)
        2 -> {
          travelMode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("travelMode",
              "travelMode", reader)
          mask0 = mask0 and 0xFFFFFFFB.toInt()
        }
        3 -> {
          routingPreference = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("routingPreference", "routingPreference", reader)
          mask0 = mask0 and 0xFFFFFFF7.toInt()
        }
        4 -> {
          computeAlternativeRoutes = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("computeAlternativeRoutes", "computeAlternativeRoutes", reader)
          mask0 = mask0 and 0xFFFFFFEF.toInt()
        }
        5 -> {
          extraComputations = listOfStringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("extraComputations", "extraComputations", reader)
          mask0 = mask0 and 0xFFFFFFDF.toInt()
        }
        6 -> {
          routeModifiers = routeModifiersAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("routeModifiers", "routeModifiers", reader)
          mask0 = mask0 and 0xFFFFFFBF.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xFFFFFF83 is the mask with bits 2 to 6 all cleared, so every defaulted field was present,
    // the ordinary constructor can take the values directly, and the non-null assertions hold.
    if (mask0 == 0xFFFFFF83.toInt()) {
      @Suppress("UNCHECKED_CAST")
      return ComputeRoutesRequest(
        origin = origin ?: throw Util.missingProperty("origin", "origin", reader),
        destination = destination ?: throw Util.missingProperty("destination", "destination",
            reader),
        travelMode = travelMode!!,
        routingPreference = routingPreference!!,
        computeAlternativeRoutes = computeAlternativeRoutes!!,
        extraComputations = extraComputations!!,
        routeModifiers = routeModifiers!!
      )
    } else {
      // Otherwise some default is needed: JSON with only origin, destination and travelMode leaves
      // mask0 at 0xFFFFFFFB, so bits 3 to 6 make the constructor use TRAFFIC_AWARE, true,
      // listOf("TOLLS") and RouteModifiers(), ignoring the values passed in those slots.
      @Suppress("UNCHECKED_CAST")
      val localConstructor = constructorRef ?: ComputeRoutesRequest::class.java.getDeclaredConstructor(
          RouteWaypoint::class.java, RouteWaypoint::class.java, String::class.java,
          String::class.java, Boolean::class.javaPrimitiveType, List::class.java,
          RouteModifiers::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also { constructorRef = it }
      // Arguments follow the parameter types given to getDeclaredConstructor, ending with the mask
      // and a null marker; a missing origin or destination still throws because neither has a
      // default.
      return localConstructor.newInstance(
          origin ?: throw Util.missingProperty("origin", "origin", reader),
          destination ?: throw Util.missingProperty("destination", "destination", reader),
          travelMode,
          routingPreference,
          computeAlternativeRoutes,
          extraComputations,
          routeModifiers,
          mask0,
          null)
    }
  }

  /**
   * Rejects a null value outright; callers needing null output must wrap this adapter with
   * nullSafe.
   */
  override fun toJson(writer: JsonWriter, value_: ComputeRoutesRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Fields still at their default values are written too, so the output always carries all seven
    // keys.
    writer.beginObject()
    writer.name("origin")
    routeWaypointAdapter.toJson(writer, value_.origin)
    writer.name("destination")
    routeWaypointAdapter.toJson(writer, value_.destination)
    writer.name("travelMode")
    stringAdapter.toJson(writer, value_.travelMode)
    writer.name("routingPreference")
    stringAdapter.toJson(writer, value_.routingPreference)
    writer.name("computeAlternativeRoutes")
    booleanAdapter.toJson(writer, value_.computeAlternativeRoutes)
    writer.name("extraComputations")
    listOfStringAdapter.toJson(writer, value_.extraComputations)
    writer.name("routeModifiers")
    routeModifiersAdapter.toJson(writer, value_.routeModifiers)
    writer.endObject()
  }
}
