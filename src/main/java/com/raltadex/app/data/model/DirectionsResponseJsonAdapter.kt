/*
 * Reads and writes DirectionsResponse JSON with Moshi's streaming reader and writer. fromJson
 * walks the object's keys and hands each known key to a child adapter for its type. A bit mask
 * records which properties that have defaults actually arrived. If both arrived, the primary
 * constructor runs. Otherwise the Kotlin default-argument constructor is called through reflection
 * and cached in constructorRef after the first lookup. toJson writes all three keys in a fixed
 * order.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor

class DirectionsResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<DirectionsResponse>() {

    /**
     * selectName returns the index into this list (0 status, 1 routes, 2 error_message) or -1 for
     * any other key, which drives the when below.
     */
    private val options = JsonReader.Options.of("status", "routes", "error_message")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "status")
    private val listOfRouteDtoAdapter: JsonAdapter<List<RouteDto>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, RouteDto::class.java),
            emptySet(),
            "routes",
        )
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "errorMessage")

    /**
     * Volatile so a constructor found on one thread is seen by others; two threads racing only
     * means the lookup may run twice.
     */
    @Volatile
    private var constructorRef: Constructor<DirectionsResponse>? = null

    override fun fromJson(reader: JsonReader): DirectionsResponse {
        reader.beginObject()
        // All bits start set; reading routes clears bit 1 (value 2), reading error_message clears
        // bit 2 (value 4); status has no default, so bit 0 is never cleared.
        var maskBits = -1
        var status: String? = null
        var routes: List<RouteDto>? = null
        var errorMessage: String? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped with their values, so extra fields don't fail
                    // parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for status throws at once; an absent status is caught
                    // later by missingProperty.
                    val value = stringAdapter.fromJson(reader)
                        ?: throw unexpectedNull("status", "status", reader)
                    status = value
                }
                1 -> {
                    val value = listOfRouteDtoAdapter.fromJson(reader)
                        ?: throw unexpectedNull("routes", "routes", reader)
                    routes = value
                    // Cleared only after a non-null list is stored, which is what makes the cast
                    // below hold.
                    maskBits = maskBits and 2.inv()
                }
                2 -> {
                    // A null value is accepted and still clears the bit, so an explicit null
                    // counts as supplied rather than defaulted.
                    errorMessage = nullableStringAdapter.fromJson(reader)
                    maskBits = maskBits and 4.inv()
                }
            }
        }
        reader.endObject()

        // -1 with bits 1 and 2 cleared is -7, meaning both defaulted properties were present; with
        // only status and routes the mask is -3 and the reflective path runs.
        if (maskBits == -7) {
            @Suppress("UNCHECKED_CAST")
            return DirectionsResponse(
                status = status ?: throw missingProperty("status", "status", reader),
                routes = routes as List<RouteDto>,
                errorMessage = errorMessage,
            )
        }

        // The default-argument constructor takes the three values, the mask and a marker, and
        // applies defaults where a mask bit is still set.
        var ctor = constructorRef
        if (ctor == null) {
            ctor = DirectionsResponse::class.java.getDeclaredConstructor(
                String::class.java,
                List::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            )
            constructorRef = ctor
        }
        // routes may be null here; its still-set bit makes the constructor substitute the default
        // list.
        return ctor.newInstance(
            status ?: throw missingProperty("status", "status", reader),
            routes,
            errorMessage,
            maskBits,
            null,
        )!!
    }

    override fun toJson(writer: JsonWriter, value_: DirectionsResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("status")
        stringAdapter.toJson(writer, value_.status)
        writer.name("routes")
        listOfRouteDtoAdapter.toJson(writer, value_.routes)
        writer.name("error_message")
        // A null errorMessage goes through the nullable adapter and reaches the writer as a JSON
        // null instead of failing.
        nullableStringAdapter.toJson(writer, value_.errorMessage)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(DirectionsResponse)"
}
