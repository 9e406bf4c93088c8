/*
 * Renders the label for the switch-to-toll-route button, e.g. savedMinutes 7 and tollCost "$3.50"
 * give "Switch to Toll Route — save 7 min for $3.50".
 */
package app.navigation.ui3

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Suppress("KotlinJvmBlockingBridge", "RemoveRedundantBackticks", "MaxLineLength", "ClassName")
internal class SwitchRouteButtonLambda(
  @JvmField
  public val savedMinutes: Int,
  @JvmField
  public val tollCost: String,
) {

  @Composable
  public operator fun invoke(rowScope: RowScope) {
    Text("Switch to Toll Route — save ${savedMinutes} min for ${tollCost}")
  }
}
