/*
 * Cases the voice overlay can show: the objects carry nothing, while each data class carries the
 * text that state displays, such as partial words, a destination or a message.
 */
package app.voice

/**
 * What the voice assistant is doing, as the overlay shows it.
 */
sealed class VoiceState {
    /**
     * A plain object, so its toString is the default class name and hash, unlike the data classes'
     * readable forms.
     */
    object Idle : VoiceState()

    data class Listening(val partialText: String = "") : VoiceState() {
        /**
         * partialText starts empty until any recognized words arrive.
         */
        override fun toString(): String = "Listening(partialText=$partialText)"
    }

    /** Speech has ended and the recognizer is working out the words. */
    object Recognizing : VoiceState()

    data class Processing(val transcribedText: String) : VoiceState() {
        override fun toString(): String = "Processing(transcribedText=$transcribedText)"
    }

    data class Routing(val destination: String) : VoiceState() {
        override fun toString(): String = "Routing(destination=$destination)"
    }

    data class Speaking(val text: String) : VoiceState() {
        override fun toString(): String = "Speaking(text=$text)"
    }

    data class Error(val message: String) : VoiceState() {
        override fun toString(): String = "Error(message=$message)"
    }

    /**
     * There is no toString override; the generated one already prints
     * AlternativeRoutes(message=...).
     */
    data class AlternativeRoutes(val message: String) : VoiceState()

    object Done : VoiceState()
}

/**
 * The aliases name the same types, so is ErrorState and is VoiceState.Error match alike.
 */
typealias ErrorState = VoiceState.Error

typealias RoutingState = VoiceState.Routing
