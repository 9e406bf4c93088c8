/*
 * Flips a settings flag on click: it reads the current value from the state, inverts it and posts
 * FlagUpdate 2 for the toll tag (kind 0) or 1 for cultural tidbits.
 */
package app.settings

import androidx.compose.runtime.State
import flags.FlagUpdate

class ToggleAction(
    val viewModel: SettingsViewModel,
    val state: State<SettingsUiState>,
    val kind: Int
) : () -> Unit {

    override fun invoke() {
        val newValue: Boolean
        when (kind) {
            0 -> {
                newValue = !state.value.hasTollTag
                viewModel.updateState(FlagUpdate(2, newValue))
            }
            else -> {
                newValue = !state.value.culturalTidbitsEnabled
                viewModel.updateState(FlagUpdate(1, newValue))
            }
        }
    }
}
