/*
 * Supplies a function that always returns null when invoked.
 */
package app.placeholder

object NullSupplier : () -> Nothing? {
    override fun invoke(): Nothing? = null
}
