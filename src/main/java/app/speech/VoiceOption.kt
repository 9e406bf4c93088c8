package app.speech

// Selectable TTS voice: id, display name and gender
data class VoiceOption(val voiceId: String, val voiceName: String, val gender: String) {
    /**
     * Overrides the generated toString with shorter field labels.
     */
    override fun toString(): String = "VoiceOption(id=$voiceId, name=$voiceName, gender=$gender)"
}
