package app.voice

data class RoutingState(val destination: String) : VoiceState() {
    /**
     * Prints "Routing(...)" rather than the default "RoutingState(...)".
     */
    override fun toString(): String = "Routing(destination=$destination)"
}
