package app.speech

/**
 * VoiceEvent case holding text; equal texts compare equal.
 */
data class Final(val text: String) : VoiceEvent()
