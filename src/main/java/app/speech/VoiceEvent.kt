package app.speech

/**
 * What the speech recognizer reports, in [VoiceInputManager.events]: the cases [Error], [Final]
 * and [Partial], and the two markers below.
 */
sealed class VoiceEvent {
    /** The recognizer is ready for speech. */
    object ListeningStarted : VoiceEvent()

    /** The user stopped speaking; a final result may still follow. */
    object SpeechEnded : VoiceEvent()
}
