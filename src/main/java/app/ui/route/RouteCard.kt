/*
 * Wraps routeItemContent in a Material card; routeItemContent returns the card's content lambda
 * and takes the route, onSelect, isSelected, onDismiss and badgeValue in that order, unlike
 * routeCard's parameter list.
 */
package app.ui.route

import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.raltadex.app.domain.model.Route
import ui.routecard.routeItemContent

object RouteCard {
    /** The route preview card: [routeItemContent] in a card; the close icon calls [onDismiss]. */
    @Composable
    fun routeCard(
        route: Route,
        isSelected: Boolean,
        badgeValue: Double?,
        onSelect: () -> Unit,
        onDismiss: () -> Unit,
        modifier: Modifier = Modifier,
    ) {
        Card(modifier, content = routeItemContent(route, onSelect, isSelected, onDismiss, badgeValue))
    }
}
