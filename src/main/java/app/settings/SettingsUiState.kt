package app.settings

/** What the settings screen shows: the stored preferences under the names the screen reads. */
data class SettingsUiState(
    val valuePerMinute: Double = 1.0,
    val maxTollCost: Double? = null,
    val hasTollTag: Boolean = false,
    val tollAvoidance: String = "SMART",
    val mpg: Double = 25.0,
    val culturalTidbitsEnabled: Boolean = true,
    val verbosity: Int = 1,
)
