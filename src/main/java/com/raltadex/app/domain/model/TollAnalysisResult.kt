package com.raltadex.app.domain.model

/**
 * The structured output of the toll analysis.
 * Bundles the metrics for comparing a toll route with a free route.
 */
data class TollAnalysisResult(
    val tollRoute: Route,
    val freeRoute: Route,
    val tollInfo: TollInfo?,
    val timeSavedMinutes: Int,
    val costPerMinuteSaved: Double?,
    val rating: EfficiencyRating?,
    val aiRecommendation: String,
    val isRecommendingTollRoute: Boolean
) {
    /**
     * Only label and colorKey travel with each rating. Whatever draws a rating has to recognise
     * these four colour names: green, yellow, orange, red.
     */
    enum class EfficiencyRating(val label: String, val colorKey: String) {
        EXCELLENT("Excellent", "green"),
        GOOD("Good", "yellow"),
        FAIR("Fair", "orange"),
        POOR("Poor", "red")
    }
}
