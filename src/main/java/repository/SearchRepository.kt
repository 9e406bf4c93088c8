/*
 * Declares the store of saved places and recent picks: the two reads return Flows of lists, and
 * the three writes are suspend functions.
 */
package repository

import com.raltadex.app.domain.model.Bookmark
import com.raltadex.app.domain.model.PlaceResult
import com.raltadex.app.domain.model.RecentSearch
import kotlinx.coroutines.flow.Flow

/** Saved places and recent searches. */
interface SearchRepository {
    fun getRecentSearches(): Flow<List<RecentSearch>>
    fun getAllBookmarks(): Flow<List<Bookmark>>
    suspend fun saveBookmark(label: String, place: PlaceResult)
    suspend fun saveRecentPlace(place: PlaceResult)
    suspend fun updateLabel(bookmark: Bookmark, label: String)
}
