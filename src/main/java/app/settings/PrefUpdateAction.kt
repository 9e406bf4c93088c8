package app.settings

class PrefUpdateAction(
    val viewModel: SettingsViewModel,
    val pref: TollPreference,
    // Both kinds post the same update
    val kind: Int
) : () -> Unit {

    override fun invoke() {
        // The same update applies for every kind: the pref's type becomes the avoidance mode.
        val update = { prefs: app.data.prefs.RouteOptions -> prefs.copy(avoidanceMode = pref.type) }
        viewModel.updateState(update)
    }
}
