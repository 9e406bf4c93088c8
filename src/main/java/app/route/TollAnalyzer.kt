/*
 * Compares a toll route with a toll-free one. It fetches the toll price, works out the minutes
 * saved and the cost per minute saved, grades that cost, decides whether to recommend the toll
 * route, and writes a plain-language explanation. analyzeToll runs these steps in order, and
 * buildExplanation branches on the values they produce.
 */
package app.route

import app.poi.TollRepository
import com.raltadex.app.domain.model.Route
import com.raltadex.app.domain.model.TollAnalysisResult
import com.raltadex.app.domain.model.TollAnalysisResult.EfficiencyRating
import com.raltadex.app.domain.model.TollInfo
import com.google.android.gms.maps.model.LatLng

class TollAnalyzer(
    private val tollRepository : TollRepository
) {
    suspend fun analyzeToll(
        tollRouteOption : Route,
        freeRouteOption : Route,
        origin : LatLng,
        destination : LatLng,
        userValuePerMinute : Double,
        userSetMaxToll : Double?
    ) : TollAnalysisResult {
        // Step 1: Fetch toll costs for the toll route
        val tollInfo = tollRepository.fetchTollInfo(
            origin = origin,
            destination = destination,
            routeSummary = tollRouteOption.summary,
            routeStepInstructions = tollRouteOption.steps.map { it.instruction }
        )

        // Step 2: Calculate time savings
        val timeSavedMinutes = freeRouteOption.totalDurationMinutes - tollRouteOption.totalDurationMinutes

        // Step 3: Calculate value-per-minute
        val valuePerMinute : Double? = if (tollInfo != null && timeSavedMinutes > 0) {
            // Gives the cost per minute saved, so $3.00 over 10 saved minutes is 0.30. It stays
            // null without pricing or without a positive saving, and a null here also leaves
            // rating null.
            tollInfo.estimatedCostUsd / timeSavedMinutes
        } else null

        // Step 4: Efficiency rating
        val rating : EfficiencyRating? = valuePerMinute?.let {
            // Thresholds are checked from low to high, so 0.30 is EXCELLENT, 0.75 is GOOD, 1.50 is
            // FAIR and 2.00 or more is POOR.
            when {
                it < 0.50 -> EfficiencyRating.EXCELLENT
                it < 1.00 -> EfficiencyRating.GOOD
                it < 2.00 -> EfficiencyRating.FAIR
                else -> EfficiencyRating.POOR
            }
        }

        // Step 5: Check exceeds preference
        val exceedsPreference = when {
            // True only when the toll route saves time, has pricing, costs at or under any user
            // maximum, and costs no more per minute than the user's value. The first check that
            // fails decides the result.
            timeSavedMinutes <= 0 -> false
            tollInfo == null -> false
            userSetMaxToll != null && tollInfo.estimatedCostUsd > userSetMaxToll -> false
            valuePerMinute != null && valuePerMinute > userValuePerMinute -> false
            else -> true
        }

        // Step 6: Build natural language explanation
        val explanation = buildExplanation(
            tollRouteOption = tollRouteOption,
            freeRouteOption = freeRouteOption,
            tollInfo = tollInfo,
            timeSavedMinutes = timeSavedMinutes,
            valuePerMinute = valuePerMinute,
            exceedsPreference = exceedsPreference
        )

        return TollAnalysisResult(
            tollRoute = tollRouteOption,
            freeRoute = freeRouteOption,
            tollInfo = tollInfo,
            timeSavedMinutes = timeSavedMinutes,
            costPerMinuteSaved = valuePerMinute,
            rating = rating,
            aiRecommendation = explanation,
            isRecommendingTollRoute = exceedsPreference
        )
    }

    private fun buildExplanation(
        tollRouteOption : Route,
        freeRouteOption : Route,
        tollInfo : TollInfo?,
        timeSavedMinutes : Int,
        valuePerMinute : Double?,
        exceedsPreference : Boolean
    ) : String = buildString {
        // The branch order mirrors the checks above, so in the last two branches tollInfo and
        // valuePerMinute are known to be non-null.
        when {
            timeSavedMinutes <= 0 -> {
                val timeDiff = freeRouteOption.totalDurationMinutes - tollRouteOption.totalDurationMinutes
                // A negative difference means the free route is quicker, so free 30 against toll
                // 35 minutes reports 5 minutes faster.
                if (timeDiff < 0) {
                    append("The toll-free route is ${-timeDiff} minutes faster \u2014 I'd skip the toll.")
                } else {
                    append("Both routes take about the same time. I'd take the free route.")
                }
            }
            tollInfo == null -> {
                append("The toll route saves $timeSavedMinutes minutes via ${tollRouteOption.summary}, ")
                append("but I don't have pricing data for this road. It does include tolls.")
            }
            exceedsPreference -> {
                append("The toll route via ${tollRouteOption.summary} saves $timeSavedMinutes minutes ")
                // The rate is rounded to two decimals, so 0.3 prints as $0.30.
                append("for ${tollInfo.sourceFormatted()} \u2014 that's about ${"$%.2f".format(valuePerMinute)}/min, ")
                append("which is within your preference. Want me to take the toll route?")
            }
            else -> {
                append("The toll costs ${tollInfo.sourceFormatted()} and saves $timeSavedMinutes minutes \u2014 ")
                append("about ${"$%.2f".format(valuePerMinute)}/min. I'd take the free route.")
            }
        }
    }

    /**
     * Appends the source label straight after the formatted cost, with no separator.
     */
    private fun TollInfo.sourceFormatted() : String =
        "${formattedCost()}${sourceLabel()}"
}
