/*
 * Two composables render toll comparison cards. TollAnalysisSection only supplies the outer card
 * frame and passes all of its parameters except modifier on to TollAnalysisCard, so selection
 * callbacks and fuel costs flow through unchanged. TollRouteCard draws one route from the values
 * it is given: a header with the title and a check badge, then duration, distance, toll text,
 * rating badge, fuel estimate and route summary. It keeps no state, so isSelected alone switches
 * its colors, border width and title weight.
 */
package app.navigation.ui3

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raltadex.app.domain.model.Route
import com.raltadex.app.domain.model.TollAnalysisResult
import com.raltadex.app.domain.model.TollInfo

/**
 * Card summarizing a toll analysis, with callbacks for choosing the toll route,
 * the toll-free route or showing details.
 */
@Composable
fun TollAnalysisSection(
    analysis: TollAnalysisResult,
    onSelectTollRoute: () -> Unit,
    onSelectFreeRoute: () -> Unit,
    onShowDetails: () -> Unit = {},
    tollRouteFuelCost: Double? = null,
    freeRouteFuelCost: Double? = null,
    highlighted: Boolean = false,
    modifier: Modifier = Modifier
) {
    // The caller's modifier comes first, so its own size or padding applies before fillMaxWidth
    // and the 16/8 dp padding added here.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        shape = RoundedCornerShape(20.dp, 20.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
    ) {
        // The arguments are positional and their order differs from this function's parameter
        // order, so any change to TollAnalysisCard's signature has to be matched here.
        TollAnalysisCard(analysis, onShowDetails, highlighted, tollRouteFuelCost, freeRouteFuelCost, onSelectTollRoute, onSelectFreeRoute)
    }
}

/**
 * Route card showing duration, distance, toll information, efficiency rating and
 * fuel cost. When the toll-with-tag rate ([TollInfo.formattedTagRate]) and the
 * toll-by-mail rate ([TollInfo.formattedMailRate]) differ, both are listed with the
 * preferred one emphasized, and the mail rate is marked as an estimate when
 * [TollInfo.isMailRateEstimated] says so.
 */
@Composable
fun TollRouteCard(
    route: Route,
    title: String,
    tollInfo: TollInfo? = null,
    isTollFree: Boolean = false,
    tagPreferred: Boolean = false,
    rating: TollAnalysisResult.EfficiencyRating?,
    isSelected: Boolean,
    fuelCost: Double? = null,
    modifier: Modifier = Modifier
) {
    // When the card is not selected the border below does not use this color, because takeIf
    // yields null and the outline color at 30% alpha is used instead.
    val accentColor = if (isSelected) MaterialTheme.colorScheme.primary else Color.Transparent
    // A selected card gets primaryContainer at 30% alpha as its background, and an unselected card
    // gets the plain surfaceContainerHigh color.
    val containerColor = if (isSelected) {
        MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.3f)
    } else {
        MaterialTheme.colorScheme.surfaceContainerHigh
    }
    OutlinedCard(
        modifier = modifier,
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.outlinedCardColors(containerColor = containerColor),
        border = BorderStroke(
            if (isSelected) 2.dp else 1.dp,
            accentColor.takeIf { isSelected } ?: MaterialTheme.colorScheme.outline.copy(alpha = 0.3f)
        )
    ) {
        Column(modifier = Modifier.padding(10.dp)) {
            // SpaceBetween pushes the title to the left edge and the check badge to the right edge
            // of the header.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = title,
                    color = if (isSelected) {
                        MaterialTheme.colorScheme.primary
                    } else {
                        MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
                    },
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                    style = MaterialTheme.typography.labelSmall
                )
                // The badge appears only on the selected card, and its icon has no content
                // description.
                if (isSelected) {
                    Surface(
                        shape = RoundedCornerShape(4.dp),
                        color = MaterialTheme.colorScheme.primary
                    ) {
                        Icon(
                            imageVector = Icons.Default.Check,
                            contentDescription = null,
                            modifier = Modifier.padding(2.dp).size(12.dp),
                            tint = MaterialTheme.colorScheme.onPrimary
                        )
                    }
                }
            }
            Spacer(Modifier.height(6.dp))
            Text(
                text = route.formattedDuration(),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )
            Text(
                text = route.formattedDistance(),
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                style = MaterialTheme.typography.bodySmall
            )
            // isTollFree takes precedence over tollInfo, so "No toll" is shown even when tollInfo
            // is passed, and no toll line appears at all when neither is set.
            if (isTollFree) {
                Spacer(Modifier.height(4.dp))
                Text(
                    text = "No toll",
                    color = MaterialTheme.colorScheme.secondary,
                    fontWeight = FontWeight.Medium,
                    style = MaterialTheme.typography.labelMedium
                )
            } else if (tollInfo != null) {
                // Tag and by-mail rates collapse to one line when they are equal.
                val tagRate = tollInfo.formattedTagRate()
                val mailRate = tollInfo.formattedMailRate()
                Spacer(Modifier.height(4.dp))
                // The comparison is on the formatted strings, so two raw rates that format to the
                // same text are shown as one line. sourceLabel is appended directly after the
                // rate, and only in this single-line case.
                if (tagRate == mailRate) {
                    Text(
                        text = "Toll: $tagRate" + tollInfo.sourceLabel(),
                        color = MaterialTheme.colorScheme.onSurface,
                        fontWeight = FontWeight.Medium,
                        style = MaterialTheme.typography.labelMedium
                    )
                } else {
                    Column {
                        // tagPreferred bolds exactly one of the two lines, so with its default of
                        // false the by-mail line is the emphasized one.
                        Text(
                            text = "With tag:  $tagRate",
                            color = MaterialTheme.colorScheme.onSurface,
                            fontWeight = if (tagPreferred) FontWeight.Bold else FontWeight.Normal,
                            style = MaterialTheme.typography.labelMedium
                        )
                        // The if expression is the right operand of +, so " (est.)" or an empty
                        // string is concatenated after the mail rate.
                        Text(
                            text = "By mail:  $mailRate" +
                                if (tollInfo.isMailRateEstimated) " (est.)" else "",
                            color = MaterialTheme.colorScheme.onSurface,
                            fontWeight = if (!tagPreferred) FontWeight.Bold else FontWeight.Normal,
                            style = MaterialTheme.typography.labelMedium
                        )
                    }
                }
            }
            if (rating != null) {
                Spacer(Modifier.height(4.dp))
                // This when covers the four ratings without an else branch, so adding a value to
                // EfficiencyRating requires a new color here before the code compiles again.
                val ratingColor = when (rating) {
                    TollAnalysisResult.EfficiencyRating.EXCELLENT -> Color(0xFF34A853)
                    TollAnalysisResult.EfficiencyRating.GOOD -> Color(0xFFFBBC04)
                    TollAnalysisResult.EfficiencyRating.FAIR -> Color(0xFFEA8600)
                    TollAnalysisResult.EfficiencyRating.POOR -> Color(0xFFEA4335)
                }
                Surface(
                    shape = RoundedCornerShape(4.dp),
                    color = ratingColor.copy(alpha = 0.15f)
                ) {
                    // The badge shows the enum constant's name as is, for example "EXCELLENT", in
                    // that rating's color over a background of the same color at 15% alpha.
                    Text(
                        text = rating.name,
                        color = ratingColor,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
            if (fuelCost != null) {
                Spacer(Modifier.height(4.dp))
                // String.format uses the default locale and two decimals, so a fuelCost of 12.5
                // renders as "~$12.50 fuel" where the locale uses a decimal point.
                Text(
                    text = "~${String.format("$%.2f", fuelCost)} fuel",
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.55f),
                    style = MaterialTheme.typography.labelSmall
                )
            }
            Spacer(Modifier.height(4.dp))
            // The summary is limited to one line and cut off with an ellipsis, so a long summary
            // cannot make the card grow taller.
            Text(
                text = "via ${route.summary}",
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.4f),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}
