/*
 * Turns text into speech one entry at a time. enqueue numbers each entry and puts it on an
 * unlimited channel for SpeechQueueLoop, launched in init. speak normalizes the text, asks the
 * ElevenLabs endpoint for MP3 audio and plays it from a temp file, and it falls back to device
 * TextToSpeech on any failure. speakingFlow is true while speak runs, and a flushing enqueue or
 * stopPlayback cuts the current audio. normalize applies its patterns in list order, so "$12.50"
 * is taken whole by the dollars-and-cents pattern before the plain-dollars one could match "$12".
 */
package app.speech

import android.content.Context
import android.media.MediaPlayer
import android.speech.tts.TextToSpeech
import android.util.Log
import dao.PreferenceDao
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.io.File
import java.util.concurrent.atomic.AtomicLong

/**
 * Speaks for the whole app: entries queued with [enqueue] are spoken in order by SpeechQueueLoop.
 * Each text is normalized for speech (MatchExpander), synthesized by the ElevenLabs API with the
 * chosen voice and played with MediaPlayer; when synthesis fails or the quota is spent, the
 * device's TextToSpeech says it instead.
 */
class TtsManager(
    val context: Context,
    private val prefsDao: PreferenceDao,
    private val httpClient: OkHttpClient,
    private val baseUrl: String,
    private val apiKey: String,
) {
    /**
     * Coroutines launched here, including the queue loop, start on the main thread; SupervisorJob
     * keeps one failed child from cancelling the others.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Read when each request URL is built, so a new voice takes effect from the next synthesis.
     */
    var voiceId: String = DEFAULT_VOICE_ID
    var ttsReady = false
    var textToSpeech: TextToSpeech? = TextToSpeech(context, TtsInitListener(this))

    private val queue = Channel<SpeechEntry>(Channel.UNLIMITED)
    private val lastId = AtomicLong()
    /**
     * Raised by a flushing enqueue and read through getCutoffId; Volatile so a value set on one
     * thread is seen on another.
     */
    @Volatile private var cutoffId = 0L
    /**
     * Set when the service reports its quota spent; nothing here clears it, so every later
     * synthesis goes straight to device speech.
     */
    @Volatile private var quotaSpent = false
    private var player: MediaPlayer? = null
    private val speaking = MutableStateFlow(false)
    val speakingFlow: StateFlow<Boolean> = speaking.asStateFlow()

    init {
        scope.launch { SpeechQueueLoop(this@TtsManager)() }
    }

    fun getConfig(): PreferenceDao = prefsDao
    fun getQueue(): Channel<SpeechEntry> = queue
    fun getCutoffId(): Long = cutoffId

    /** Queues [text]; with [flush], whatever is queued or playing now is dropped first. */
    fun enqueue(text: String, flush: Boolean) {
        val id = lastId.incrementAndGet()
        if (flush) {
            // The cutoff is the id just below the new entry: after ids 1 to 4, a flushing enqueue
            // takes 5 and sets the cutoff to 4.
            cutoffId = id - 1
            stopPlayback()
        }
        queue.trySend(SpeechEntry(text, id))
    }

    /** Says [text] now; an emergency message cuts off what is playing. */
    suspend fun speak(text: String, isEmergency: Boolean = false) {
        if (isEmergency) stopPlayback()
        val spoken = normalize(text)
        speaking.value = true
        try {
            val result = synthesize(spoken)
            if (result.useFallback || result.bytes == null) speakWithDevice(spoken) else play(result.bytes)
        } catch (e: Exception) {
            Log.w("TTSManager", "Playback failed, using device TTS: ${e.message}")
            speakWithDevice(spoken)
        } finally {
            // Those waiting on speakingFlow see the speech start even when it was handed on at once.
            yield()
            speaking.value = false
        }
    }

    fun stopPlayback() {
        // MediaPlayer.stop can throw in some states, hence runCatching; release still runs
        // afterwards.
        player?.let { runCatching { it.stop() }; it.release() }
        player = null
        textToSpeech?.stop()
    }

    private suspend fun synthesize(text: String): SynthesisResult {
        if (quotaSpent) return SynthesisResult(null, true)
        val body = JSONObject().put("text", text).put("model_id", "eleven_turbo_v2_5").toString()
        val request = Request.Builder()
            .url("${baseUrl}v1/text-to-speech/$voiceId?output_format=mp3_44100_128")
            .header("xi-api-key", apiKey)
            .post(body.toRequestBody("application/json".toMediaType()))
            .build()
        // The blocking HTTP call runs on the IO dispatcher; any exception becomes a fallback
        // result, not a quota signal.
        val result = withContext(Dispatchers.IO) {
            runCatching {
                httpClient.newCall(request).execute().use { response ->
                    val bytes = response.body?.bytes()
                    when {
                        response.isSuccessful && bytes != null && bytes.isNotEmpty() -> SynthesisResult(bytes, false)
                        // A failed response whose body mentions quota_exceeded yields null, which
                        // below marks the quota spent; any other failure or an empty body means
                        // fallback for this call only.
                        bytes != null && String(bytes).contains("quota_exceeded") -> null
                        else -> SynthesisResult(null, true)
                    }
                }
            }.getOrElse { SynthesisResult(null, true) }
        }
        if (result != null) return result
        quotaSpent = true
        QuotaToast(this)()
        return SynthesisResult(null, true)
    }

    private suspend fun play(audio: ByteArray) {
        val file = withContext(Dispatchers.IO) {
            // The audio goes through a temp file in the cache dir, which the finally block
            // deletes.
            File.createTempFile("tts", ".audio", context.cacheDir).apply { writeBytes(audio) }
        }
        val done = CompletableDeferred<Unit>()
        val mediaPlayer = MediaPlayer()
        player = mediaPlayer
        try {
            mediaPlayer.setOnCompletionListener(PlaybackCompletionListener(done))
            mediaPlayer.setOnErrorListener(PlaybackErrorListener(done))
            mediaPlayer.setDataSource(file.path)
            mediaPlayer.prepare()
            mediaPlayer.start()
            // Suspends until done completes; only the two listeners above are handed done.
            done.await()
        } finally {
            // Stops only if player still refers to this instance, so playback that was already
            // stopped or replaced is not stopped twice.
            if (player === mediaPlayer) stopPlayback()
            file.delete()
        }
    }

    private fun speakWithDevice(text: String) {
        // Until ttsReady is true, the text is logged and dropped, not held for later.
        if (!ttsReady) {
            Log.w("TTSManager", "Device TTS not ready; dropped: $text")
            return
        }
        // TextToSpeech.speak only queues the utterance and returns, so speak's speaking flag does
        // not span device playback; QUEUE_ADD keeps earlier device utterances.
        textToSpeech?.speak(text, TextToSpeech.QUEUE_ADD, null, "tts-${lastId.get()}")
    }

    companion object {
        const val DEFAULT_VOICE_ID = "Bj9UqZbhQsanLzgalpEG"

        /**
         * Spoken route prefixes; the keys are the prefixes the ABBREVIATED_PREFIX pattern accepts,
         * plus SR, which the earlier STATE_ROUTE pattern takes, so "SR 71" never reaches the
         * two-letter pattern.
         */
        val ROUTE_PREFIX_NAMES = mapOf(
            "FM" to "Farm to Market Road", "RM" to "Ranch to Market Road", "SH" to "State Highway",
            "CR" to "County Road", "HWY" to "Highway", "SR" to "State Route", "Loop" to "Loop", "Spur" to "Spur",
        )

        /**
         * Two-letter state codes and their spoken names; ABBREVIATED_SUFFIX captures such a
         * two-letter code, as in "TX 71".
         */
        val STATE_NAMES = mapOf(
            "TX" to "Texas", "CA" to "California", "FL" to "Florida", "NJ" to "New Jersey", "VA" to "Virginia",
            "NY" to "New York", "IL" to "Illinois", "PA" to "Pennsylvania", "MD" to "Maryland", "MA" to "Massachusetts",
            "OK" to "Oklahoma", "KS" to "Kansas", "CO" to "Colorado", "DE" to "Delaware", "OH" to "Ohio",
            "IN" to "Indiana", "NC" to "North Carolina", "SC" to "South Carolina", "GA" to "Georgia", "WA" to "Washington",
        )

        /** Applied in order; each pattern supplies the capture groups its expander reads. */
        private val EXPANSIONS = listOf(
            Regex("\\$0\\.(\\d{2})\\b") to MatchExpander.CENTS,
            Regex("\\$(\\d+)\\.(\\d{2})\\b") to MatchExpander.DOLLARS_AND_CENTS,
            Regex("\\$(\\d+)\\b") to MatchExpander.DOLLARS,
            Regex("(?<![\\d.])\\.(\\d+)\\s?mi\\b") to MatchExpander.POINT_MILES,
            Regex("\\b(\\d+\\.\\d{2,})\\s?mi\\b") to MatchExpander.DECIMAL_MILES,
            Regex("\\b(\\d+(?:\\.\\d)?)\\s?mi\\b") to MatchExpander.MILES,
            Regex("\\b(\\d+)\\s?ft\\b") to MatchExpander.FEET,
            Regex("\\bExit (\\d+)([A-Za-z]?)\\b") to MatchExpander.EXIT_NUMBER,
            Regex("\\bI-(\\d+)\\b") to MatchExpander.INTERSTATE,
            Regex("\\bUS[- ](\\d+)\\b") to MatchExpander.US_ROUTE,
            Regex("\\bSR[- ](\\d+)\\b") to MatchExpander.STATE_ROUTE,
            Regex("\\b(FM|RM|SH|CR|HWY|Loop|Spur)[- ](\\d+[A-Z]?)\\b") to MatchExpander.ABBREVIATED_PREFIX,
            Regex("\\b([A-Z]{2})[- ](\\d+)\\b") to MatchExpander.ABBREVIATED_SUFFIX,
            Regex("\\b(\\d+[A-Z]?) ([NSEW])\\b") to MatchExpander.COMPASS_DIRECTION,
            Regex("(\\S) {2,}") to MatchExpander.TRAILING_SPACE,
        )

        /** "Take Exit 12B toward I-35 S in 0.25 mi" gives "Take Exit twelve Bravo toward Interstate 35 South in 0.3 miles". */
        fun normalize(text: String): String =
            EXPANSIONS.fold(text) { acc, (regex, expander) -> regex.replace(acc) { expander.expand(it) } }.trim()
    }
}
