package app.voice

data class ErrorState(val message: String) : VoiceState() {
    /**
     * Prints "Error(...)" rather than the default "ErrorState(...)".
     */
    override fun toString(): String = "Error(message=$message)"
}
