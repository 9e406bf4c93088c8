/*
 * Sets the manager's voice from stored preferences, then speaks each queued entry in iteration
 * order.
 */
package app.speech

import android.util.Log

// Loads the configured voice, then drains TtsManager's queue, skipping stale entries whose id <= cutoff id
class SpeechQueueLoop(private val manager: TtsManager) {
    suspend operator fun invoke() = run {
        val routeOptions = manager.getConfig().load()
        // Missing preferences fall back to DEFAULT_VOICE_ID.
        manager.voiceId = routeOptions?.voiceId ?: TtsManager.DEFAULT_VOICE_ID
        Log.d("TTSManager", "ElevenLabs TTS ready — voice=${manager.voiceId} model=eleven_turbo_v2_5")

        val iter = manager.getQueue().iterator()
        while (iter.hasNext()) {
            val entry = iter.next()
            // The cutoff is read again for every entry, so raising it while the loop runs skips
            // entries that are already queued.
            if (entry.entryId <= manager.getCutoffId()) {
                Log.d("TTSManager", "Skipping stale id=${entry.entryId}")
                continue
            }
            manager.speak(entry.entryText)
        }
    }
}
