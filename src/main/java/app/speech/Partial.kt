package app.speech

/**
 * NavigationResult case holding text; equal texts compare equal.
 */
data class Partial(val text: String) : NavigationResult()
