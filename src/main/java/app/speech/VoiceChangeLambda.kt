package app.speech

import android.util.Log
import app.location.LocationSourceImpl
import app.location.VoiceUpdateAction
import app.routing.RouteOptions
import app.util.dispatch.Dispatch

class VoiceChangeLambda(
    private val manager: TtsManager,
    private val voiceName: String
) {

    suspend operator fun invoke(): Unit = run {
        val configLocal = manager.getConfig() as LocationSourceImpl
        // When nothing is stored, default options are used, so the new voice id is saved alongside
        // defaults.
        val existing = (manager.getConfig() as LocationSourceImpl).load() ?: RouteOptions()
        // copy keeps every other stored option, and only the voice id is replaced.
        val updated = existing.copy(voiceId = voiceName)

        // Persist the settings with the new voice id
        Dispatch.signal(configLocal.store, VoiceUpdateAction(4, configLocal, updated))

        // manager.voiceId is not updated here
        Log.d("TTSManager", "Voice changed to $voiceName")
    }
}
