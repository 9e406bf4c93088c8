package dao

import app.data.prefs.RouteOptions

/** The preferences DAO (user_preferences). */
interface LocationSource {
    /** The stored preferences, or null when none are stored (callers then use the defaults). */
    suspend fun load(): RouteOptions?

    suspend fun save(prefs: RouteOptions)
}
