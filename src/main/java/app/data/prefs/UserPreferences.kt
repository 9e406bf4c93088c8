package app.data.prefs

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The user's preferences, one row (id 1) of user_preferences. With no row stored, callers use
 * these defaults. avoidanceMode is "ALWAYS_AVOID", "FASTEST" or "SMART" (tolls only when the
 * analysis recommends them); tollRateDollars is the most the user pays per minute saved.
 */
@Entity(tableName = "user_preferences")
data class UserPreferences(
    @PrimaryKey val id: Int = 1,
    val avoidanceMode: String = "SMART",
    val tollRateDollars: Double = 1.0,
    val maxTollCost: Double? = null,
    val useTollTag: Boolean = false,
    val mpg: Double = 25.0,
    val voiceId: String? = null,
    val verbosity: Int = 1,
    val tidbitsEnabled: Boolean = true,
)
