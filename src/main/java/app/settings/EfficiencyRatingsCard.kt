package app.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import L.S2_2

internal object EfficiencyRatingsCard {
    @Composable
    operator fun ColumnScope.invoke() {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(
                text = "Efficiency ratings",
                modifier = Modifier.padding(0.dp, 0.dp, 0.dp, 10.dp),
                fontWeight = G0.l_2.r,
                style = S2_2.a.current.m
            )
            // Bands run from best to worst and meet at 0.50, 1.00 and 2.00, so each cost falls
            // into one band except at a shared edge.
            ratingRow(
                label = "Excellent",
                value = "< \$0.50 per minute saved",
                color = excellentColor
            )
            // Spacers go only between rows, so there is no trailing gap after the last row.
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
