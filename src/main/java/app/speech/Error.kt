package app.speech

/**
 * Failure case of VoiceEvent, carrying a numeric code and message.
 */
data class Error(val code: Int, val message: String) : VoiceEvent()
