/*
 * Reads and writes a TravelAdvisory as a JSON object with tollInfo and speedReadingIntervals, and
 * hands each value to its own Moshi adapter. fromJson clears one mask bit for each field it sees
 * and skips unknown keys. When both fields were present it calls the public constructor. Otherwise
 * it passes the mask to a constructor found by reflection and cached after the first lookup, so
 * missing fields take their declared defaults.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TravelAdvisoryJsonAdapter(moshi: Moshi) : JsonAdapter<TravelAdvisory>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "tollInfo",
        "speedReadingIntervals"
    )

    private val nullableTollInfoAdapter: JsonAdapter<TollInfo?> = moshi.adapter(
        TollInfo::class.java,
        emptySet(),
        "tollInfo"
    )

    private val listOfSpeedReadingIntervalAdapter: JsonAdapter<List<SpeedReadingInterval>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                SpeedReadingInterval::class.java
            ),
            emptySet(),
            "speedReadingIntervals"
        )

    @Volatile
    private var constructorRef: Constructor<TravelAdvisory>? = null

    override fun fromJson(reader: JsonReader): TravelAdvisory {
        var tollInfo: TollInfo? = null
        var speedReadingIntervals: List<SpeedReadingInterval>? = null
        // Each set bit marks a parameter that still needs its default value.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // tollInfo is nullable, so an explicit JSON null is accepted and still counts
                    // as present, clearing bit 0.
                    tollInfo = nullableTollInfoAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    // Unlike tollInfo, a JSON null list is rejected with a JsonDataException
                    // instead of falling back to the empty-list default.
                    speedReadingIntervals = listOfSpeedReadingIntervalAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "speedReadingIntervals",
                            "speedReadingIntervals",
                            reader
                        )
                    mask0 = mask0 and 2.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Clearing bits 0 and 1 from -1 gives -4. Example: a body with only tollInfo leaves the
        // mask at -2, so the reflective path runs with a null list and bit 1 still set, and the
        // list becomes emptyList().
        if (mask0 == -4) {
            return TravelAdvisory(
                tollInfo,
                speedReadingIntervals as List<SpeedReadingInterval>
            )
        }
        val localConstructor = constructorRef ?: TravelAdvisory::class.java.getDeclaredConstructor(
            TollInfo::class.java,
            List::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { constructorRef = it }
        return localConstructor.newInstance(tollInfo, speedReadingIntervals, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: TravelAdvisory?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("tollInfo")
        // A null tollInfo is handed to the nullable adapter rather than skipped here, so how it
        // appears depends on the writer's null settings.
        nullableTollInfoAdapter.toJson(writer, value.tollInfo)
        writer.name("speedReadingIntervals")
        listOfSpeedReadingIntervalAdapter.toJson(writer, value.speedReadingIntervals)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(TravelAdvisory)"
}
