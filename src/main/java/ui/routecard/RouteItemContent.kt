/*
 * Builds the body of a route card as a ColumnScope composable lambda from a Route and
 * caller-supplied callbacks. The top row shows the destination on one line, cut off with an
 * ellipsis, next to a close button. The second row shows duration and distance, plus optional toll
 * and badge chips. Below them come a "via" summary line and a full-width Start button. The caller
 * owns all state: onSelect fires from Start, onIconClick fires from the close button, and
 * isSelected only controls whether Start is enabled.
 */
package ui.routecard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raltadex.app.domain.model.Route

fun routeItemContent(
  route: Route,
  onSelect: () -> Unit,
  isSelected: Boolean,
  onIconClick: () -> Unit,
  badgeValue: Double?
): @Composable ColumnScope.() -> Unit = {
  Column(modifier = Modifier.padding(horizontal = 20.dp, vertical = 18.dp)) {
    Row(
      modifier = Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.SpaceBetween,
      verticalAlignment = Alignment.CenterVertically
    ) {
      // The weight lets the address take all width left beside the fixed 32dp button, so a long
      // address is shortened instead of pushing the button out.
      Text(
        text = route.destinationAddress,
        modifier = Modifier.weight(1f),
        fontWeight = FontWeight.SemiBold,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        style = MaterialTheme.typography.titleMedium
      )
      IconButton(onClick = onIconClick, modifier = Modifier.size(32.dp)) {
        Icon(imageVector = Icons.Default.Close, contentDescription = null)
      }
    }
    Spacer(modifier = Modifier.height(4.dp))
    Row(
      horizontalArrangement = Arrangement.spacedBy(16.dp),
      verticalAlignment = Alignment.CenterVertically
    ) {
      Text(
        text = route.formattedDuration(),
        color = MaterialTheme.colorScheme.primary,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.headlineSmall
      )
      // Distance uses onSurface at 60% alpha, so it reads as secondary to the bold,
      // primary-colored duration.
      Text(
        text = route.formattedDistance(),
        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
        style = MaterialTheme.typography.titleMedium
      )
      // The toll chip is shown only when the route reports tolls.
      if (route.hasTolls) {
        Surface(
          shape = RoundedCornerShape(6.dp),
          color = MaterialTheme.colorScheme.secondaryContainer
        ) {
          Text(text = "Tolls")
        }
      }
      // A null badgeValue hides the chip. Any number is shown through Double.toString, so 4.5
      // shows as "4.5" and 3.0 as "3.0".
      if (badgeValue != null) {
        Surface(
          shape = RoundedCornerShape(6.dp),
          color = MaterialTheme.colorScheme.surfaceContainerHighest
        ) {
          Text(text = badgeValue.toString())
        }
      }
    }
    // The summary line is dimmed further, to 45% alpha, and its bottom padding sets the gap above
    // the button.
    Text(
      text = "via ${route.summary}",
      modifier = Modifier.padding(top = 2.dp, bottom = 16.dp),
      color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.45f),
      style = MaterialTheme.typography.bodySmall
    )
    // Start is disabled while this route is selected, so it cannot be pressed again for the
    // current choice.
    Button(
      onClick = onSelect,
      modifier = Modifier.fillMaxWidth().height(48.dp),
      enabled = !isSelected,
      shape = RoundedCornerShape(14.dp)
    ) {
      Text(text = "Start")
    }
  }
}
