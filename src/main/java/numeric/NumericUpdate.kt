/*
 * Applies one whole-number setting to a copy of UserPreferences and leaves the input unchanged.
 */
package numeric

import app.data.prefs.UserPreferences

/** Sets a whole-number preference: field 1 the mpg, 2 the verbosity, other fields the max toll (0 = no limit). */
class NumericUpdate(private val value: Int, private val field: Int) : (UserPreferences) -> UserPreferences {
    /**
     * The argument order is (value, field), the reverse of FlagUpdate. Field 3 with value 6 gives
     * maxTollCost 6.0; value 0 or any negative clears it to null.
     */
    override fun invoke(prefs: UserPreferences): UserPreferences = when (field) {
        1 -> prefs.copy(mpg = value.toDouble())
        2 -> prefs.copy(verbosity = value)
        else -> prefs.copy(maxTollCost = if (value > 0) value.toDouble() else null)
    }
}
