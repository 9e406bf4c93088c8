/*
 * Declares a private function with an empty body, visible only inside this file.
 */
package app.voice

private fun NoOpAction() {
}
