/*
 * Saves a new voice id to user preferences. It loads the current settings or defaults, copies them
 * with the new id, and writes them through Room on the preference DAO's database.
 */
package app.speech

import android.util.Log
import androidx.room.CoroutinesRoom
import app.data.prefs.UserPreferences
import dao.PreferenceDaoImpl
import dao.DaoWriteAction
import kotlinx.coroutines.CoroutineScope

class VoiceChangeLambda(
    private val manager: TtsManager,
    private val voiceId: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope): Unit = run {
        // This cast requires getConfig() to return a PreferenceDaoImpl; any other type throws
        // ClassCastException.
        val configLocal = manager.getConfig() as PreferenceDaoImpl
        val existing = manager.getConfig().load() ?: UserPreferences()
        val updated = existing.copy(voiceId = voiceId)

        // Persist the settings with the new voice id
        CoroutinesRoom.execute(configLocal.db, true, DaoWriteAction(4, configLocal, updated))

        // manager.voiceId is not updated here
        Log.d("TTSManager", "Voice changed to $voiceId")
    }
}
