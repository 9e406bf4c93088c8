package app.speech

// Queued TTS utterance with its id
data class SpeechEntry(val entryText: String, val entryId: Long) {
    /**
     * Both fields feed the hash, matching the generated equals, which compares both.
     */
    override fun hashCode(): Int = entryId.hashCode() * 31 + entryText.hashCode()

    override fun toString(): String = "Entry(id=$entryId, text=$entryText)"
}
