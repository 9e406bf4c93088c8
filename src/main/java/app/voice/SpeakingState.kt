package app.voice

data class SpeakingState(val text: String) : VoiceState() {
    /**
     * Prints "Speaking(...)" rather than the default "SpeakingState(...)".
     */
    override fun toString(): String = "Speaking(text=$text)"
}
