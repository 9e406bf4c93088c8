/*
 * Handles the Android TTS engine's init result. It records readiness on the manager and, only when
 * init succeeded, sets US English and navigation-guidance speech audio attributes.
 */
package app.speech

import android.media.AudioAttributes
import android.speech.tts.TextToSpeech
import android.util.Log
import java.util.Locale

class TtsInitListener(
    private val manager: TtsManager
) : TextToSpeech.OnInitListener {

    // Android TTS engine init callback: sets ttsReady and, on success, configures language and audio attributes
    override fun onInit(status: Int) {
        // ttsReady is assigned on both outcomes, so later checks see false after a failure.
        manager.ttsReady = (status == TextToSpeech.SUCCESS)
        if (manager.ttsReady) {
            // These ?. calls do nothing while manager.textToSpeech is null.
            manager.textToSpeech?.setLanguage(Locale.US)

            manager.textToSpeech?.setAudioAttributes(android.media.AudioAttributes.Builder()
                .setUsage(android.media.AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE)
                .setContentType(android.media.AudioAttributes.CONTENT_TYPE_SPEECH)
                .build())
            Log.d("TTSManager", "Android TTS fallback initialized")
        } else {
            Log.e("TTSManager", "Android TTS init failed: $status")
        }
    }
}
