/*
 * Picks one of four composables by variant: 0 and 2 draw the panel content and footer, 1 draws
 * minutesSaved as bold, centred white text, and any other number falls back to the screen overlay.
 * minutesSaved matters only for variant 1.
 */
package app.navigation.ui3

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.navigation.ui2.PanelContent
import app.navigation.ui2.PanelFooter
import app.ui.ScreenOverlay

@Suppress("ClassName", "KotlinJvmBlockingBridge", "RemoveRedundantBackticks", "MaxLineLength")
internal class TollRouteContentLambda(
  @JvmField public val minutesSaved: Int,
  @JvmField public val variant: Int,
) {

  @Composable
  public operator fun invoke() {
    // Any value outside 0..2, including negatives, lands in the else branch.
    when (variant) {
      0 -> {
        PanelContent()
      }
      1 -> {
        this.renderContent()
      }
      2 -> {
        PanelFooter()
      }
      else -> {
        ScreenOverlay()
      }
    }
  }

  @Composable
  public fun renderContent() {
    // Shows the raw number with no unit, e.g. 12 renders as "12".
    Text(
      text = minutesSaved.toString(),
      modifier = Modifier.padding(4.dp),
      color = Color.White,
      fontWeight = FontWeight.Bold,
      textAlign = TextAlign.Center,
      style = MaterialTheme.typography.labelMedium,
    )
  }
}
