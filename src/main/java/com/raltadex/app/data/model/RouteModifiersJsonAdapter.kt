/*
 * Reads and writes RouteModifiers JSON through one shared Boolean adapter, and tracks in a bitmask
 * which of the two keys arrived. When both keys are present it calls the ordinary constructor.
 * Otherwise it calls the Kotlin default-arguments constructor, found reflectively once and cached,
 * so absent flags take the class defaults.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RouteModifiersJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RouteModifiers>() {

    /**
     * Cached default-arguments constructor. It is volatile so a lookup stored by one thread is
     * seen by others; racing threads at most repeat the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<RouteModifiers>? = null

    private val options: JsonReader.Options = JsonReader.Options.of(
        "avoidTolls", "avoidHighways")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.javaPrimitiveType!!,
        emptySet(), "avoidTolls")

    override fun fromJson(reader: JsonReader): RouteModifiers {
        var avoidTolls: Boolean = false
        var avoidHighways: Boolean = false
        // Bits still set mark properties absent from the JSON; those take the constructor defaults.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    avoidTolls = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "avoidTolls", "avoidTolls",
                        reader)
                    // Clearing bit 0 records that avoidTolls was read; an explicit JSON null
                    // throws before this point.
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    avoidHighways = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "avoidHighways", "avoidHighways",
                        reader)
                    mask0 = mask0 and 2.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -4 is -1 with bits 0 and 1 cleared, meaning both keys were present. Example: with only
        // avoidTolls present, mask0 stays at -2, and its set bit 1 sends avoidHighways to its
        // default.
        if (mask0 == -4) {
            return RouteModifiers(avoidTolls = avoidTolls, avoidHighways = avoidHighways)
        }
        val localConstructor: Constructor<RouteModifiers> = this.constructorRef
            ?: RouteModifiers::class.java.getDeclaredConstructor(
                Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // The arguments follow the constructor lookup: the two values, the mask whose set bits
        // pick defaults, and null for the marker parameter.
        return localConstructor.newInstance(avoidTolls, avoidHighways, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: RouteModifiers?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("avoidTolls")
        booleanAdapter.toJson(writer, value_.avoidTolls)
        writer.name("avoidHighways")
        booleanAdapter.toJson(writer, value_.avoidHighways)
        writer.endObject()
    }

    public override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("RouteModifiers").append(')')
    }
}
