package app.voice

data class ProcessingState(val transcribedText: String) : VoiceState() {
    /**
     * Prints "Processing(...)" rather than the default "ProcessingState(...)".
     */
    override fun toString(): String = "Processing(transcribedText=$transcribedText)"
}
