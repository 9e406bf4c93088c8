package app.speech

/**
 * NavigationResult case holding text; equal texts compare equal.
 */
data class Final(val text: String) : NavigationResult()
