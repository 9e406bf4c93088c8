/*
 * When invoked, builds a SwitchLambda for the stored preference, casts it to a UserPreferences
 * transform and posts it to the view model.
 */
package app.settings

class PrefUpdateAction(
    val viewModel: SettingsViewModel,
    val pref: TollPreference,
    // Both kinds post the same update
    val kind: Int
) : () -> Unit {

    override fun invoke() {
        @Suppress("UNCHECKED_CAST")
        val update = app.lambda.SwitchLambda(pref, 12) as (app.data.prefs.UserPreferences) -> app.data.prefs.UserPreferences
        viewModel.updateState(update)
    }
}
