/*
 * Wraps one efficiency rating and a color, so that calling the instance as a composable draws the
 * rating's label as small semibold text.
 */
package app.navigation.ui3

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raltadex.app.domain.model.TollAnalysisResult

class EfficiencyRatingLabel(
    private val rating: TollAnalysisResult.EfficiencyRating,
    private val color: Color
) {
    @Composable
    operator fun invoke() {
        // Uses labelSmall from the theme, with 6 dp side padding and 2 dp vertical padding around
        // the text.
        Text(
            text = rating.label,
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
            color = color,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
