/*
 * Captures a toll analysis, its fuel costs, a detail flag, a modifier and three click callbacks at
 * construction. When invoked as a composable, it passes them unchanged to TollAnalysisSection.
 */
package app.navigation.ui3

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.raltadex.app.domain.model.TollAnalysisResult

class TollRouteSummaryHost(
    private val result: TollAnalysisResult,
    private val onTollRouteClick: () -> Unit,
    private val onFreeRouteClick: () -> Unit,
    private val onDetailsClick: () -> Unit,
    private val tollRouteFuelCost: Double?,
    private val freeRouteFuelCost: Double?,
    private val showDetail: Boolean,
    private val modifier: Modifier
) {
    @Composable
    operator fun invoke() {
        // showDetail arrives as highlighted and onDetailsClick as onShowDetails; showing new
        // values needs a new instance.
        TollAnalysisSection(
            analysis = result,
            onSelectTollRoute = onTollRouteClick,
            onSelectFreeRoute = onFreeRouteClick,
            onShowDetails = onDetailsClick,
            tollRouteFuelCost = tollRouteFuelCost,
            freeRouteFuelCost = freeRouteFuelCost,
            highlighted = showDetail,
            modifier = modifier
        )
    }
}
