package app.voice

/**
 * Private to this file, so sharing the name causes no clash.
 */
private fun NoOpAction() {
}
