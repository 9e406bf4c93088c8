/*
 * Runs one recognizer command against a VoiceInputManager's shared state, chosen by an integer
 * action: 1 starts listening, 0 stops, and any other value releases the recognizer. Start creates
 * the recognizer lazily with a SpeechRecognitionCallback bound to the same manager. It then starts
 * a free-form US English session with partial results. Each branch updates manager.listening.
 * Android requires SpeechRecognizer calls on the application's main thread, so the thread that
 * runs this task matters.
 */
package app.speech

import android.content.Intent
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.util.Log
import java.util.Locale

class SpeechControlTask(
    private val manager: VoiceInputManager,
    private val action: Int
) : Runnable {

    override fun run() {
        when (action) {
            1 -> {
                // START_LISTENING
                if (manager.recognizer == null) {
                    // Created once and reused by later start commands until a release clears it.
                    manager.recognizer = SpeechRecognizer.createSpeechRecognizer(manager.context).apply {
                        setRecognitionListener(SpeechRecognitionCallback(manager))
                    }
                }
                manager.recognizer?.apply {
                    val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                        putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                        putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.US.toLanguageTag())
                        putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
                        // Only the top hypothesis is requested, which matches the firstOrNull
                        // reads in the callback.
                        putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1)
                        // How long to wait after the user stops speaking before finalizing
                        putExtra("android.speech.extras.SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS", 1500L)
                        // A shorter 1000 ms threshold applies when the input may already be
                        // complete.
                        putExtra("android.speech.extras.SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS", 1000L)
                    }
                    startListening(intent)
                }
                // Set to true right after the start request, before onReadyForSpeech arrives.
                manager.listening.value = true
                Log.d("VoiceInputManager", "Started listening")
            }
            0 -> {
                // STOP_LISTENING
                manager.recognizer?.stopListening()
                manager.listening.value = false
                Log.d("VoiceInputManager", "Stopped listening")
            }
            else -> {
                // RELEASE
                manager.recognizer?.destroy()
                // Clearing the field lets the next start command create a fresh recognizer.
                manager.recognizer = null
                manager.listening.value = false
            }
        }
    }
}
