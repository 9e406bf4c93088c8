/*
 * Declares the recent-search operations that RecentSearchDao carries out over recent_searches: a
 * live list plus save, delete and clear.
 */
package dao

import entity.RecentSearchEntity
import kotlinx.coroutines.flow.Flow

/** The recent-searches DAO (the places picked in search). */
interface SearchHistoryDao {
    /** Newest first, emitted again on each change. */
    fun getAll(): Flow<List<RecentSearchEntity>>

    /** Stores the place as the newest search, replacing an earlier row for the same place. */
    suspend fun save(search: RecentSearchEntity)

    /**
     * Removes every row with exactly this timestamp.
     */
    suspend fun deleteByTimestamp(timestamp: Long)

    suspend fun clear()
}
