/*
 * Reads and writes Money as JSON while keeping Money's defaults for units and nanos. fromJson
 * records with a bit mask which of those two fields appeared; if both did it calls the constructor
 * directly, otherwise it calls the synthetic defaults constructor by reflection, passing the mask
 * so omitted parameters take their defaults. That constructor is looked up once and cached.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.jvm.Volatile

/**
 * JsonAdapter for [Money].
 */
class MoneyJsonAdapter(moshi: Moshi) : JsonAdapter<Money>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "currencyCode", "units", "nanos",
    )
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "currencyCode")
    private val nullableLongAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "nanos")

    /**
     * Volatile so a constructor cached by one thread is seen by others; a race only repeats the
     * same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<Money>? = null

    override fun fromJson(reader: JsonReader): Money {
        reader.beginObject()

        var currencyCode: String? = null
        var units: String? = null
        var nanos: Long? = null
        // All bits start set; value 2 stands for units and value 4 for nanos, and clearing a bit
        // marks that parameter as supplied.
        var mask = -1

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    currencyCode = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("currencyCode", "currencyCode", reader)
                }
                1 -> {
                    units = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("units", "units", reader)
                    // Clears bit 2, e.g. -1 becomes -3.
                    mask = mask and 0xFFFFFFFD.toInt()  // ~2
                }
                2 -> {
                    nanos = nullableLongAdapter.fromJson(reader)
                    // Clears bit 4, e.g. -3 becomes -7 once units was also read.
                    mask = mask and 0xFFFFFFFB.toInt()  // ~4
                }
            }
        }

        reader.endObject()

        // Both defaulted params were read, so the primary constructor can be used
        if (mask == -7) {
            // Mask -7 means units was set, so the cast below holds.
            val cc = currencyCode
                ?: throw Util.missingProperty("currencyCode", "currencyCode", reader)
            return Money(
                currencyCode = cc,
                units = units as String,
                nanos = nanos,
            )
        }

        // E.g. JSON with only currencyCode leaves mask at -1, so both defaults apply.
        val reflectConstructor = constructorRef ?: run {
            // The three property types, then the Int mask, then Moshi's marker type.
            constructorRef = Money::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                Long::class.javaObjectType,
                Int::class.javaPrimitiveType!!,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            )
            constructorRef!!
        }
        // units may be null here; its set mask bit makes the constructor use "0" instead.
        @Suppress("UNCHECKED_CAST")
        val result = reflectConstructor.newInstance(
            currencyCode
                ?: throw Util.missingProperty("currencyCode", "currencyCode", reader),
            units,
            nanos,
            mask,
            null,
        ) as Money
        return result
    }

    /**
     * Default values are written like any other.
     */
    override fun toJson(writer: JsonWriter, value: Money?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("currencyCode")
        stringAdapter.toJson(writer, value.currencyCode)
        writer.name("units")
        stringAdapter.toJson(writer, value.units)
        writer.name("nanos")
        nullableLongAdapter.toJson(writer, value.nanos)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(Money)"
}
