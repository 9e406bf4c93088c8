/*
 * A preference edit written as a function: given the current UserPreferences, it returns a copy
 * with one boolean changed.
 */
package flags

import app.data.prefs.UserPreferences

/** Sets a switch preference: field 2 the toll tag, other fields the cultural tidbits. */
class FlagUpdate(private val field: Int, private val value: Boolean) : (UserPreferences) -> UserPreferences {
    /**
     * Any field other than 2, including values no caller means, writes tidbitsEnabled.
     */
    override fun invoke(prefs: UserPreferences): UserPreferences = when (field) {
        2 -> prefs.copy(useTollTag = value)
        else -> prefs.copy(tidbitsEnabled = value)
    }
}
