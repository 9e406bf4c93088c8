/*
 * Receives recognizer callbacks and publishes each one to the manager by overwriting
 * manager.events.value. It also clears the listening flag when a session ends. Ready maps to
 * ListeningStarted and end of speech maps to SpeechEnded. An error becomes an Error carrying the
 * code and a readable message. The first recognition hypothesis becomes Final or Partial.
 */
package app.speech

import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.SpeechRecognizer
import android.util.Log

class SpeechRecognitionCallback(
    private val manager: VoiceInputManager
) : RecognitionListener {

    override fun onReadyForSpeech(params: Bundle) {
        Log.d("VoiceInputManager", "Ready for speech")
        manager.events.value = VoiceEvent.ListeningStarted
    }

    /**
     * Speech onset, level and audio buffer callbacks are ignored.
     */
    override fun onBeginningOfSpeech() {}

    override fun onRmsChanged(rmsdB: Float) {}

    override fun onBufferReceived(buffer: ByteArray) {}

    override fun onEndOfSpeech() {
        // Listening is cleared here and again on a final result or an error.
        manager.listening.value = false
        manager.events.value = VoiceEvent.SpeechEnded
    }

    override fun onError(error: Int) {
        manager.listening.value = false
        // For example, ERROR_NO_MATCH gives "No speech detected", and an unlisted code 42 gives
        // "Unknown error (42)".
        val msg = when (error) {
            SpeechRecognizer.ERROR_AUDIO -> "Audio recording error"
            SpeechRecognizer.ERROR_CLIENT -> "Client-side error"
            SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> "Missing RECORD_AUDIO permission"
            SpeechRecognizer.ERROR_NETWORK -> "Network error"
            SpeechRecognizer.ERROR_NETWORK_TIMEOUT -> "Network timeout"
            SpeechRecognizer.ERROR_NO_MATCH -> "No speech detected"
            SpeechRecognizer.ERROR_RECOGNIZER_BUSY -> "Recognizer busy"
            SpeechRecognizer.ERROR_SERVER -> "Server error"
            SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> "No speech input"
            else -> "Unknown error ($error)"
        }
        Log.w("VoiceInputManager", "Speech error: $msg")
        manager.events.value = Error(error, msg)
    }

    override fun onResults(results: Bundle) {
        val matches = results
            .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
        // Only the top hypothesis is used, and a null or empty list leaves the events and
        // listening flag untouched.
        val topResult = matches?.firstOrNull()
        if (topResult != null) {
            Log.d("VoiceInputManager", "Final result: $topResult")
            manager.events.value = Final(topResult)
            manager.listening.value = false
        }
    }

    override fun onPartialResults(partialResults: Bundle) {
        val matches = partialResults
            .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
        // These callbacks arrive because the start intent sets EXTRA_PARTIAL_RESULTS, and an empty
        // list publishes nothing.
        val text = matches?.firstOrNull()
        if (text != null) {
            manager.events.value = Partial(text)
        }
    }

    /**
     * Generic, segment and session-end callbacks do nothing.
     */
    override fun onEvent(eventType: Int, params: Bundle) {}
    override fun onSegmentResults(segmentResults: Bundle) {}
    override fun onEndOfSegmentedSession() {}
}
