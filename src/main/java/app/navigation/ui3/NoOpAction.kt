/*
 * A lambda that takes nothing, does nothing and returns Unit.
 */
package app.navigation.ui3

internal val NoOpAction = { }
