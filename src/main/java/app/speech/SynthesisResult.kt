package app.speech

// TTS synthesis result — audio bytes, or a flag to use the device TTS fallback
data class SynthesisResult(val bytes: ByteArray?, val useFallback: Boolean)
