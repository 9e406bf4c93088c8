/*
 * On a MediaPlayer error, fails the shared playback Deferred with the error codes, so the awaiting
 * coroutine gets an exception.
 */
package app.speech

import android.media.MediaPlayer
import kotlinx.coroutines.CompletableDeferred

class PlaybackErrorListener(
    private val doneCallback: CompletableDeferred<Unit>
) : MediaPlayer.OnErrorListener {

    // MediaPlayer error -> complete the pending playback await exceptionally
    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        doneCallback.completeExceptionally(Exception("MediaPlayer error what=$what extra=$extra"))
        // Returning true marks the error handled, so the completion listener is not also called.
        return true
    }
}
