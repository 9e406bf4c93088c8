/*
 * Shared state for speech input: a main-thread Handler, the current recognizer (null until one is
 * set), a listening flag that starts false, and the latest recognizer event, which starts null.
 */
package app.speech

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.speech.SpeechRecognizer
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Speech input: the [SpeechRecognizer] is created, started, stopped and released by
 * SpeechControlTask on [handler] (the main thread, where the recognizer must live), and its
 * callbacks land in [listening] and [events].
 */
class VoiceInputManager(val context: Context) {
    val handler = Handler(Looper.getMainLooper())
    var recognizer: SpeechRecognizer? = null
    val listening = MutableStateFlow(false)
    val events = MutableStateFlow<VoiceEvent?>(null)
}
