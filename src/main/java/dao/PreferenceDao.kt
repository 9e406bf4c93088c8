package dao

import app.data.prefs.UserPreferences

/** The preferences DAO (user_preferences). */
interface PreferenceDao {
    /** The stored preferences, or null when none are stored (callers then use the defaults). */
    suspend fun load(): UserPreferences?

    suspend fun save(prefs: UserPreferences)
}
