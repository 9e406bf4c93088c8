/*
 * Draws the body of a toll analysis card: a header with a title and a dismiss button, a row of
 * stats (time saved, toll cost and, when the analysis has one, a value rating), then either a
 * switch button or a note that the toll-free route is as fast. minutesSaved drives both the stat
 * styling and the bottom branch, so zero or less counts as no saving. The two callbacks are only
 * wired to buttons, and the card holds no state of its own.
 */
package app.navigation.ui3

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raltadex.app.domain.model.TollAnalysisResult

@Suppress("KotlinJvmBlockingBridge", "RemoveRedundantBackticks", "MaxLineLength", "ClassName")
internal class TollAnalysisCardLambda(
  @JvmField
  public val minutesSaved: Int,
  @JvmField
  public val onSwitchRoute: () -> Unit,
  @JvmField
  public val onDismiss: () -> Unit,
  @JvmField
  public val analysis: TollAnalysisResult,
  @JvmField
  public val tollCost: String,
) {

  @Composable
  public operator fun invoke(columnScope: ColumnScope) {
    // One Column stacks the header, stats and action, so the spacers below set the vertical gaps
    // between them.
    Column(modifier = Modifier.padding(horizontal = 18.dp, vertical = 14.dp)) {
      // SpaceBetween pushes the title to the start and the dismiss button to the end of the
      // full-width row.
      Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
      ) {
        Text(
          text = "Toll Route Available",
          color = MaterialTheme.colorScheme.primary,
          fontWeight = FontWeight.Bold,
          style = MaterialTheme.typography.titleSmall,
        )
        // Tapping calls onDismiss directly; the reduced content padding keeps the button compact
        // beside the title.
        TextButton(
          onClick = onDismiss,
          contentPadding = PaddingValues(horizontal = 8.dp, vertical = 2.dp),
          content = dismissButtonContent,
        )
      }
      Spacer(modifier = Modifier.height(8.dp))
      // Stat columns sit side by side with 24dp between them; the row is not full width, so it
      // takes only the space its columns need.
      Row(horizontalArrangement = Arrangement.spacedBy(24.dp)) {
        Column {
          Text(
            text = "Time saved",
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.55f),
            style = MaterialTheme.typography.labelSmall,
          )
          // Zero or negative savings show "None" in the plain surface colour; e.g. 5 shows "5 min"
          // in the primary colour.
          Text(
            text = if (minutesSaved > 0) "${minutesSaved} min" else "None",
            color = if (minutesSaved > 0) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium,
          )
        }
        Column {
          Text(
            text = "Toll cost",
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.55f),
            style = MaterialTheme.typography.labelSmall,
          )
          Text(
            text = tollCost,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium,
          )
        }
        // Copied to a local so the null check smart-casts it for the when below; a null rating
        // drops the Value column entirely.
        val rating = analysis.rating
        if (rating != null) {
          Column {
            Text(
              text = "Value",
              color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.55f),
              style = MaterialTheme.typography.labelSmall,
            )
            // Each rating maps to its own fixed colour; because this when is an expression with no
            // else, it must stay exhaustive if more ratings are added.
            val ratingColor = when (rating) {
              TollAnalysisResult.EfficiencyRating.EXCELLENT -> Color(0xFF34A853)
              TollAnalysisResult.EfficiencyRating.GOOD -> Color(0xFFFBBC04)
              TollAnalysisResult.EfficiencyRating.FAIR -> Color(0xFFEA8600)
              TollAnalysisResult.EfficiencyRating.POOR -> Color(0xFFEA4335)
            }
            Text(
              text = rating.label,
              color = ratingColor,
              fontWeight = FontWeight.Bold,
              style = MaterialTheme.typography.titleMedium,
            )
          }
        }
      }
      // Uses the same threshold as the time-saved stat, so a card with no positive saving shows no
      // switch action.
      if (minutesSaved > 0) {
        Spacer(modifier = Modifier.height(12.dp))
        Button(
          onClick = onSwitchRoute,
          modifier = Modifier.fillMaxWidth(),
          shape = RoundedCornerShape(12.dp),
        ) {
          // Builds the label composable from the same minutes and cost, then invokes it with the
          // button's RowScope.
          SwitchRouteButtonLambda(minutesSaved, tollCost)(this)
        }
      } else {
        // Smaller gap than the 12dp used before the button.
        Spacer(modifier = Modifier.height(8.dp))
        Text(
          text = "The toll-free route is just as fast from here.",
          color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
          style = MaterialTheme.typography.bodySmall,
        )
      }
    }
  }
}
