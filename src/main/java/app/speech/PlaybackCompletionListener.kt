package app.speech

import android.media.MediaPlayer
import kotlinx.coroutines.CompletableDeferred

class PlaybackCompletionListener(
    private val doneCallback: CompletableDeferred<Unit>
) : MediaPlayer.OnCompletionListener {

    // Playback finished -> complete the pending playback await
    override fun onCompletion(mp: MediaPlayer) {
        // Has no effect if the deferred already finished, such as after an error.
        doneCallback.complete(Unit)
    }
}
