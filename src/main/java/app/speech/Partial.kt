package app.speech

/**
 * VoiceEvent case holding text; equal texts compare equal.
 */
data class Partial(val text: String) : VoiceEvent()
