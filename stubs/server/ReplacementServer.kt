// Replacement for the app's web services (Google Directions, Routes, Places, the LLM messages API and
// the text-to-speech API), for tests and the start command: one JDK HTTP server on 127.0.0.1 that does
// the work over the small data set in stubs/server-data.
package stubs.server

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.PI
import kotlin.math.min
import kotlin.math.sin

internal val json = Moshi.Builder().build().adapter(Any::class.java)

/** Reads nested map keys of untyped JSON: body.at("origin", "location"). */
internal fun Any?.at(vararg keys: String): Any? = keys.fold(this) { v, k -> (v as? Map<*, *>)?.get(k) }

internal fun googleError(code: Int, message: String, status: String) =
    mapOf("error" to mapOf("code" to code, "message" to message, "status" to status))

internal class Reply(val code: Int, val body: Any?, val type: String = "application/json")

class ReplacementServer {
    /** Text-to-speech characters allowed per server; past it the API answers quota_exceeded. */
    @Volatile var ttsBudgetChars = 2000
    /** Characters spent so far; set to 0 to reset the quota. */
    @Volatile var ttsSpentChars = 0

    private val places = Places(load("places.json") as List<*>)
    private val roads = RoadGraph(load("roads.json"), places)
    private val llm = LlmReplies(places, roads)
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null

    val baseUrl: String get() = "http://127.0.0.1:${server!!.address.port}/"

    fun start(): ReplacementServer {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
        pool = Executors.newCachedThreadPool { Thread(it, "replacement-server").apply { isDaemon = true } }
        s.executor = pool
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        return this
    }

    fun stop() {
        server?.stop(0)
        pool?.shutdownNow()
        server = null
    }

    private fun load(file: String): Any? =
        ReplacementServer::class.java.getResourceAsStream("/stubs-data/$file")!!.use { json.fromJson(it.readBytes().decodeToString()) }

    private fun handle(ex: HttpExchange) = try {
        val reply = try {
            dispatch(ex)
        } catch (e: Exception) {
            val bad = e is IllegalArgumentException || e is JsonDataException || e is IOException
            Reply(if (bad) 400 else 500, googleError(if (bad) 400 else 500, e.message ?: e.toString(), if (bad) "INVALID_ARGUMENT" else "INTERNAL"))
        }
        val bytes = reply.body as? ByteArray ?: json.toJson(reply.body).toByteArray()
        ex.responseHeaders.add("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.write(bytes)
    } finally {
        ex.close()
    }

    // No request is checked for an API key or an X-Goog-FieldMask header, and every reply carries
    // all its fields, while the Google endpoints reject requests without a key, and Places and
    // Routes reject requests without a field mask.
    private fun dispatch(ex: HttpExchange): Reply {
        val path = ex.requestURI.path.removePrefix("/")
        val get = ex.requestMethod == "GET"
        val post = ex.requestMethod == "POST"
        val query = (ex.requestURI.rawQuery ?: "").split("&").filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        }
        val body by lazy { ex.requestBody.readBytes().decodeToString().let { if (it.isBlank()) emptyMap<String, Any>() else json.fromJson(it) } }
        return when {
            get && path == "maps/api/directions/json" -> Reply(200, roads.directions(query))
            post && path == "directions/v2:computeRoutes" -> Reply(200, roads.computeRoutes(body))
            post && path == "v1/places:searchNearby" -> Reply(200, places.nearby(body))
            post && path == "v1/places:autocomplete" -> Reply(200, places.autocomplete(body))
            get && path.startsWith("v1/places/") -> path.removePrefix("v1/places/").let { id ->
                places.byId(id)?.let { Reply(200, it.json()) } ?: Reply(404, googleError(404, "Place ID $id was not found.", "NOT_FOUND"))
            }
            post && path == "v1/messages" -> Reply(200, llm.reply(body))
            post && path.startsWith("v1/text-to-speech/") -> speech(body.at("text") as? String)
            else -> Reply(404, googleError(404, "No such endpoint: ${ex.requestMethod} /$path", "NOT_FOUND"))
        }
    }

    private fun speech(text: String?): Reply {
        require(!text.isNullOrBlank()) { "text is required" }
        synchronized(this) {
            if (ttsSpentChars + text.length > ttsBudgetChars) return Reply(401, mapOf("detail" to mapOf("status" to "quota_exceeded",
                "message" to "This request exceeds your quota of $ttsBudgetChars. You have ${ttsBudgetChars - ttsSpentChars} credits remaining, while ${text.length} credits are required for this request.")))
            ttsSpentChars += text.length
        }
        // Answers with synthetic tones, never speech, unlike a real text-to-speech service.
        return Reply(200, wav(text), "audio/wav")
    }
}

/** 16-bit mono PCM at 8 kHz: one tone per word, its pitch from the word and its length from the word's length. */
internal fun wav(text: String): ByteArray {
    val rate = 8000
    val pcm = ByteArrayOutputStream()
    fun sample(v: Int) { pcm.write(v and 0xff); pcm.write(v shr 8 and 0xff) }
    for (word in text.lowercase().split(Regex("\\W+")).filter { it.isNotEmpty() }) {
        val freq = 220.0 + Math.floorMod(word.hashCode(), 660)
        val n = rate * (70 + 15 * min(word.length, 16)) / 1000
        for (i in 0 until n) sample((sin(2 * PI * freq * i / rate) * 9000 * min(1.0, min(i, n - i) / 80.0)).toInt())
        repeat(rate / 20) { sample(0) }
    }
    val data = pcm.toByteArray()
    val head = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".toByteArray()).putInt(36 + data.size)
        .put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
        .put("data".toByteArray()).putInt(data.size)
    return head.array() + data
}

/** Starts the server for a manual run and prints its base URL. */
fun main() {
    val server = ReplacementServer().start()
    println(server.baseUrl)
    Thread.currentThread().join()
}
