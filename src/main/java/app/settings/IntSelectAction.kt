package app.settings

import numeric.NumericUpdate

class IntSelectAction(
    val viewModel: SettingsViewModel,
    val index: Int,
    // Both kinds post the same update
    val kind: Int
) : () -> Unit {

    override fun invoke() {
        // The index goes out under code 2, and kind is never read.
        viewModel.updateState(NumericUpdate(index, 2))
    }
}
