/*
 * Matches the update function SettingsViewModel.updateState takes: it copies the preferences,
 * replacing only tollRateDollars.
 */
package app.settings

import app.data.prefs.UserPreferences

/** Sets the value of a minute saved: the most the user pays in tolls per minute (tollRateDollars). */
class ThresholdUpdateLambda(private val value: Double) : (UserPreferences) -> UserPreferences {
    override fun invoke(prefs: UserPreferences): UserPreferences = prefs.copy(tollRateDollars = value)
}
