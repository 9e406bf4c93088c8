/*
 * Lays out a comparison of a toll route and a toll-free route from one TollAnalysisResult. It
 * shows a header with the destination and a detail toggle, two equal-width route cards, the
 * recommendation text and two action buttons. The result's isRecommendingTollRoute flag decides
 * which card is marked selected and which route gets the filled button; the other route gets an
 * outlined one. All user actions leave through the callbacks, so the card holds no state of its
 * own.
 */
package app.navigation.ui3

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raltadex.app.domain.model.TollAnalysisResult

/**
 * Declared on ColumnScope, so it can only be called inside a Column; it nests its own padded
 * Column.
 */
@Composable
fun ColumnScope.TollAnalysisCard(
    result: TollAnalysisResult,
    onToggleDetail: () -> Unit,
    showDetailView: Boolean,
    tollRouteFuelCost: Double?,
    freeRouteFuelCost: Double?,
    onSelectTollRoute: () -> Unit,
    onSelectFreeRoute: () -> Unit,
) {
    Column(modifier = Modifier.padding(16.dp)) {

        Row(
            modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1 lets the address take the space left beside the icon button and cut to one
            // line with an ellipsis.
            Text(
                text = result.tollRoute.destinationAddress,
                modifier = Modifier.weight(1f),
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.titleSmall
            )

            IconButton(
                onClick = onToggleDetail,
                modifier = Modifier.height(32.dp),
                content = TollCardButtons.headerIcon
            )
        }

        Row(
            modifier              = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {

            // tagPreferred is driven by showDetailView, not by the recommendation.
            TollRouteCard(
                route = result.tollRoute,
                title = "Toll Route",
                tollInfo = result.tollInfo,
                tagPreferred = showDetailView,
                rating = result.rating,
                isSelected = result.isRecommendingTollRoute,
                fuelCost = tollRouteFuelCost,
                modifier = Modifier.weight(1f),
            )
            // The free route never gets toll info or a rating; its isSelected is the negation of
            // the toll card's, so exactly one card is selected.
            TollRouteCard(
                route = result.freeRoute,
                title = "Toll-Free",
                tollInfo = null,
                isTollFree = true,
                rating = null,
                isSelected = !result.isRecommendingTollRoute,
                fuelCost = freeRouteFuelCost,
                modifier = Modifier.weight(1f),
            )
        }


        Spacer(Modifier.height(12.dp))

        // Drawn at 75% alpha of onSurface, so it is less prominent than the cards.
        Text(
            text     = result.aiRecommendation,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.75f),
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.padding(bottom = 12.dp)
        )

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The recommended route gets the filled Button on the left. Each callback stays tied
            // to its own route, so only position and style change. For example, with
            // isRecommendingTollRoute false, the left filled button calls onSelectFreeRoute.
            if (result.isRecommendingTollRoute) {
                Button(
                    onClick  = onSelectTollRoute,
                    modifier = Modifier.weight(1f),
                    content = TollCardButtons.tollPrimaryLabel
                )
                OutlinedButton(
                    onClick  = onSelectFreeRoute,
                    modifier = Modifier.weight(1f),
                    content = TollCardButtons.freeSecondaryLabel
                )
            } else {
                Button(
                    onClick  = onSelectFreeRoute,
                    modifier = Modifier.weight(1f),
                    content = TollCardButtons.freePrimaryLabel
                )
                OutlinedButton(
                    onClick  = onSelectTollRoute,
                    modifier = Modifier.weight(1f),
                    content = TollCardButtons.tollSecondaryLabel
                )
            }
        }
    }
}
