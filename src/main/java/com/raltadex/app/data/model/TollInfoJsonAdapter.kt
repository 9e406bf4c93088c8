/*
 * Reads and writes a TollInfo as a JSON object with one estimatedPrice field, and hands the list
 * itself to a Moshi adapter for List<Money>. fromJson records in a bit mask whether the field was
 * seen. If it was, fromJson calls the public constructor directly. Otherwise it calls a
 * constructor found by reflection that takes the mask and a marker, and caches that constructor in
 * a volatile field. toJson writes the same single field back.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TollInfoJsonAdapter(moshi: Moshi) : JsonAdapter<TollInfo>() {
    /**
     * selectName matches names against this table, returning 0 for estimatedPrice and -1 for any
     * other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("estimatedPrice")

    private val listOfMoneyAdapter: JsonAdapter<List<Money>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                Money::class.java
            ),
            emptySet(),
            "estimatedPrice"
        )

    @Volatile
    private var constructorRef: Constructor<TollInfo>? = null

    override fun fromJson(reader: JsonReader): TollInfo {
        var estimatedPrice: List<Money>? = null
        // Each set bit marks a parameter that still needs its default value.
        var mask0 = -1
        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null here throws a JsonDataException naming the field and the
                    // reader's path, rather than storing null.
                    estimatedPrice = listOfMoneyAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "estimatedPrice",
                            "estimatedPrice",
                            reader
                        )
                    mask0 = mask0 and 1.inv()
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Starting from -1, clearing bit 0 gives exactly -2, so this holds only when
        // estimatedPrice was read, which makes the cast non-null.
        if (mask0 == -2) {
            @Suppress("UNCHECKED_CAST")
            return TollInfo(estimatedPrice as List<Money>)
        }
        val localConstructor = constructorRef ?: TollInfo::class.java.getDeclaredConstructor(
            List::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { constructorRef = it }
        return localConstructor.newInstance(estimatedPrice, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: TollInfo?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("estimatedPrice")
        listOfMoneyAdapter.toJson(writer, value.estimatedPrice)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(TollInfo)"
}
