package app.speech

import android.util.Log
import androidx.room.CoroutinesRoom
import app.data.prefs.RouteOptions
import dao.LocationSourceImpl
import dao.VoiceUpdateAction
import kotlinx.coroutines.CoroutineScope

class VoiceChangeLambda(
    private val manager: TtsManager,
    private val voiceId: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope): Unit = run {
        val configLocal = manager.getConfig() as LocationSourceImpl
        // When nothing is stored, default options are used, so the new voice id is saved alongside
        // defaults.
        val existing = (manager.getConfig() as LocationSourceImpl).load() ?: RouteOptions()
        // copy keeps every other stored option, and only the voice id is replaced.
        val updated = existing.copy(voiceId = voiceId)

        // Persist the settings with the new voice id
        CoroutinesRoom.execute(configLocal.store, true, VoiceUpdateAction(4, configLocal, updated))

        // manager.voiceId is not updated here
        Log.d("TTSManager", "Voice changed to $voiceId")
    }
}
