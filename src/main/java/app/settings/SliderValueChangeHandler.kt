/*
 * Turns slider and switch callbacks into view-model updates, with kind choosing how the value is
 * read and which update is posted.
 */
package app.settings

import kotlin.math.roundToInt
import flags.FlagUpdate
import numeric.NumericUpdate

class SliderValueChangeHandler(
    val viewModel: SettingsViewModel,
    val kind: Int
) : (Any) -> Unit {

    /**
     * Kinds 0 and 1 expect a Number and the other kinds expect a Boolean; passing the other type
     * fails with ClassCastException.
     */
    override fun invoke(value: Any) {
        when (kind) {
            0, 1 -> invoke((value as Number).toFloat())
            else -> invoke(value as Boolean)
        }
    }

    fun invoke(value: Float) {
        when (kind) {
            0 -> {
                // Rounds the scaled value to quarter steps
                val stepValue = (value * 2.75 + 0.25) * 4
                // This maps 0 to 0.25 and 1 to 3.0. For example, 0.3 gives 1.075, which times 4 is
                // 4.3, rounds to 4 and becomes 1.0.
                val normalizedValue = stepValue.roundToInt() / 4.0
                viewModel.updateState(ThresholdUpdateLambda(normalizedValue))
            }
            else -> {
                val roundedValue = value.roundToInt()
                viewModel.updateState(NumericUpdate(roundedValue, 1))
            }
        }
    }

    fun invoke(state: Boolean) {
        when (kind) {
            2 -> viewModel.updateState(FlagUpdate(2, state))
            else -> viewModel.updateState(FlagUpdate(1, state))
        }
    }
}
