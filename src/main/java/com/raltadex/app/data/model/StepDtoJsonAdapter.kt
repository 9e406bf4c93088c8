/*
 * Converts StepDto to and from JSON for Moshi. fromJson reads keys in any order into local
 * nullable variables and skips unknown names, then checks the required values and builds the
 * object. A bitmask records which of the two defaulted properties were read, so absent ones take
 * their Kotlin defaults. toJson writes all eight keys in a fixed order. Child adapters are fetched
 * from the Moshi instance once, at construction.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class StepDtoJsonAdapter(moshi: Moshi) : JsonAdapter<StepDto>() {
  /**
   * The order of these names fixes the index that selectName returns, and the when branches in
   * fromJson depend on it, so both must change together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("html_instructions",
      "distance", "duration", "start_location", "end_location", "polyline", "maneuver",
      "travel_mode")

  /**
   * Shared by htmlInstructions and travelMode, both of which reject JSON null.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "htmlInstructions")

  /**
   * Serves both distance and duration, which may be null or absent.
   */
  private val nullableTextValueDtoAdapter: JsonAdapter<TextValueDto?> = moshi.adapter(TextValueDto::class.java,
      emptySet(), "distance")

  private val latLngDtoAdapter: JsonAdapter<LatLngDto> = moshi.adapter(LatLngDto::class.java,
      emptySet(), "startLocation")

  private val polylineDtoAdapter: JsonAdapter<PolylineDto> = moshi.adapter(PolylineDto::class.java,
      emptySet(), "polyline")

  /**
   * Holds the synthetic defaults constructor after its first reflective lookup, so later parses
   * skip getDeclaredConstructor.
   */
  @Volatile
  private var constructorRef: Constructor<StepDto>? = null

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "maneuver")

  override fun fromJson(reader: JsonReader): StepDto {
    // Every bit starts set. Bit 6 (0x40) stands for maneuver and bit 7 (0x80) for travelMode, and
    // each bit is cleared once its key is read. A bit left set tells the defaults constructor to
    // use the Kotlin default.
    var mask0 = -1
    var htmlInstructions: String? = null
    var distance: TextValueDto? = null
    var duration: TextValueDto? = null
    var startLocation: LatLngDto? = null
    var endLocation: LatLngDto? = null
    var polyline: PolylineDto? = null
    var maneuver: String? = null
    var travelMode: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        // A key present with JSON null fails here as unexpectedNull. A key that never appears
        // fails after the loop as missingProperty.
        0 -> htmlInstructions = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("htmlInstructions", "html_instructions", reader)
        // Null and absent both leave distance null, so it needs no mask bit.
        1 -> distance = nullableTextValueDtoAdapter.fromJson(reader)
        2 -> duration = nullableTextValueDtoAdapter.fromJson(reader)
        3 -> startLocation = latLngDtoAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("startLocation", "start_location", reader)

        4 -> endLocation = latLngDtoAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("endLocation", "end_location", reader)

        5 -> polyline = polylineDtoAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("polyline", "polyline", reader)

        // An explicit JSON null still clears the bit, which gives the same result as the default
        // null.
        6 -> maneuver = nullableStringAdapter.fromJson(reader)
            .also { mask0 = mask0 and 0x40.inv() } // Unset the mask bit for 'maneuver'
        7 -> travelMode = (stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("travelMode", "travel_mode", reader)).also { mask0 = mask0 and 0x80.inv() } // Unset the mask bit for 'travelMode'
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xC0.inv() means only bits 6 and 7 are cleared, so both defaulted keys were read, and
    // travelMode is non-null because its branch throws on null. For example, JSON with only
    // maneuver leaves mask0 at 0x40.inv(), so the reflective path runs and travelMode becomes
    // "DRIVING".
    if (mask0 == 0xC0.inv()) { // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST")
      return StepDto(
        htmlInstructions = htmlInstructions ?: throw Util.missingProperty("htmlInstructions",
            "html_instructions", reader),
        distance = distance,
        duration = duration,
        startLocation = startLocation ?: throw Util.missingProperty("startLocation",
            "start_location", reader),
        endLocation = endLocation ?: throw Util.missingProperty("endLocation", "end_location",
            reader),
        polyline = polyline ?: throw Util.missingProperty("polyline", "polyline", reader),
        maneuver = maneuver,
        travelMode = travelMode as String,
      )
    } else { // Reflectively invoke the synthetic defaults constructor
      // mask0 fills the trailing Int parameter and null fills the marker parameter. Required
      // properties are still checked here, because the defaults constructor cannot supply them.
      @Suppress("UNCHECKED_CAST")
      return (this.constructorRef ?: StepDto::class.java.getDeclaredConstructor(String::class.java,
            TextValueDto::class.java, TextValueDto::class.java, LatLngDto::class.java,
            LatLngDto::class.java, PolylineDto::class.java, String::class.java, String::class.java,
            Int::class.javaPrimitiveType!!, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }).newInstance(htmlInstructions ?: throw
          Util.missingProperty("htmlInstructions", "html_instructions", reader), distance,
          duration, startLocation ?: throw Util.missingProperty("startLocation", "start_location",
        reader), endLocation ?: throw Util.missingProperty("endLocation", "end_location", reader),
          polyline ?: throw Util.missingProperty("polyline", "polyline", reader), maneuver,
          travelMode, mask0,
          null
      )
    }
  }

  /**
   * Each key is written even when its value is null; the nullable adapters accept a null distance,
   * duration or maneuver.
   */
  override fun toJson(writer: JsonWriter, value_: StepDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("html_instructions")
    stringAdapter.toJson(writer, value_.htmlInstructions)
    writer.name("distance")
    nullableTextValueDtoAdapter.toJson(writer, value_.distance)
    writer.name("duration")
    nullableTextValueDtoAdapter.toJson(writer, value_.duration)
    writer.name("start_location")
    latLngDtoAdapter.toJson(writer, value_.startLocation)
    writer.name("end_location")
    latLngDtoAdapter.toJson(writer, value_.endLocation)
    writer.name("polyline")
    polylineDtoAdapter.toJson(writer, value_.polyline)
    writer.name("maneuver")
    nullableStringAdapter.toJson(writer, value_.maneuver)
    writer.name("travel_mode")
    stringAdapter.toJson(writer, value_.travelMode)
    writer.endObject()
  }

  /**
   * Capacity 29 is the exact length of the result.
   */
  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("StepDto").append(')') }
}
