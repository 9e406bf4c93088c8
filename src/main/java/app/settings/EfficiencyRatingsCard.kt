/*
 * Draws a settings card that explains the four cost-per-minute-saved bands, from Excellent to
 * Poor. Its invoke is an extension on ColumnScope, so it is called inside a Column. There it adds
 * a padded inner Column with a title and one ratingRow per band. Each band takes its colour from
 * the shared top-level colour values, so this legend matches anything else drawn with them.
 */
package app.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.text.font.FontWeight

/**
 * As an object with an operator invoke on ColumnScope, the card is drawn by writing
 * EfficiencyRatingsCard() inside a Column body.
 */
internal object EfficiencyRatingsCard {
    @Composable
    operator fun ColumnScope.invoke() {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(
                text = "Efficiency ratings",
                modifier = Modifier.padding(0.dp, 0.dp, 0.dp, 10.dp),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.labelLarge
            )
            // Only text is shown here and no thresholds are computed, so changing a band means
            // editing these strings as well.
            ratingRow(
                label = "Excellent",
                value = "< \$0.50 per minute saved",
                color = excellentColor
            )
            Spacer(modifier = Modifier.height(6.dp))
            ratingRow(
                label = "Good",
                value = "\$0.50 – \$1.00 per minute",
                color = goodColor
            )
            Spacer(modifier = Modifier.height(6.dp))
            ratingRow(
                label = "Fair",
                value = "\$1.00 – \$2.00 per minute",
                color = fairColor
            )
            Spacer(modifier = Modifier.height(6.dp))
            ratingRow(
                label = "Poor",
                value = "> \$2.00 per minute",
                color = poorColor
            )
        }
    }
}

// The band colours of the toll analysis cards.
internal val excellentColor = Color(0xFF34A853)
internal val goodColor = Color(0xFFFBBC04)
internal val fairColor = Color(0xFFEA8600)
internal val poorColor = Color(0xFFEA4335)

/** One band: its name in the band's colour, then the cost range it covers. */
@Composable
internal fun ratingRow(label: String, value: String, color: Color) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The fixed 88 dp label width lines up every value text no matter how long the label is.
        Text(text = label, modifier = Modifier.width(88.dp), color = color, fontWeight = FontWeight.SemiBold)
        Text(text = value, style = MaterialTheme.typography.bodySmall)
    }
}
