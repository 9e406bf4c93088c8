/*
 * Shows a long toast on the manager's context saying device TTS is now used.
 */
package app.speech

import android.widget.Toast

class QuotaToast(
    private val manager: TtsManager
) {

    suspend operator fun invoke() = run {
        Toast.makeText(manager.context, "Voice quota reached — using device TTS", Toast.LENGTH_LONG).show()
    }
}
