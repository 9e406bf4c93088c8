package app.settings

class PrefUpdateAction(
    val viewModel: SettingsViewModel,
    val pref: TollPreference,
    // Both kinds post the same update
    val kind: Int
) : () -> Unit {

    override fun invoke() {
        // Fixed code 12 applies for every kind and every pref.
        val update = t0.e0_2(pref, 12)
        viewModel.updateState(update)
    }
}
