package app.voice

data class ListeningState(val partialText: String = "") : VoiceState() {
    /**
     * partialText starts empty until any recognized words arrive.
     */
    override fun toString(): String = "Listening(partialText=$partialText)"
}
