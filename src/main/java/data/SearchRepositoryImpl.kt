/*
 * Adapts the bookmark and recent-search DAOs to the domain SearchRepository. Reads come back as
 * Flows, and each emission is mapped row by row into domain models. Writes build entity rows from
 * a PlaceResult, splitting its LatLng into lat and lng and stamping the current wall-clock time.
 */
package data

import com.raltadex.app.domain.model.Bookmark
import com.raltadex.app.domain.model.PlaceResult
import com.raltadex.app.domain.model.RecentSearch
import dao.BookmarkDao
import dao.SearchHistoryDao
import entity.BookmarkEntity
import entity.RecentSearchEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import repository.SearchRepository

/** Saved places and recent searches on the app's database. */
class SearchRepositoryImpl(
    val bookmarkDao: BookmarkDao,
    val recentSearchDao: SearchHistoryDao,
) : SearchRepository {
    override fun getRecentSearches(): Flow<List<RecentSearch>> =
        recentSearchDao.getAll().map { rows -> rows.map { it.toDomain() } }

    override fun getAllBookmarks(): Flow<List<Bookmark>> =
        bookmarkDao.getAll().map { rows -> rows.map { it.toDomain() } }

    /**
     * The row is inserted with id 0, so the database assigns the key; createdAt is the millisecond
     * time of this call.
     */
    override suspend fun saveBookmark(label: String, place: PlaceResult) {
        bookmarkDao.insert(
            BookmarkEntity(
                label = label, placeId = place.placeId, name = place.name, address = place.address,
                lat = place.latLng.latitude, lng = place.latLng.longitude, createdAt = System.currentTimeMillis(),
            )
        )
    }

    override suspend fun saveRecentPlace(place: PlaceResult) = recentSearchDao.save(
        RecentSearchEntity(
            placeId = place.placeId, name = place.name, address = place.address,
            lat = place.latLng.latitude, lng = place.latLng.longitude, timestamp = System.currentTimeMillis(),
        )
    )

    /**
     * Only the bookmark's id is used; its other fields, including the old label, play no part.
     */
    override suspend fun updateLabel(bookmark: Bookmark, label: String) {
        bookmarkDao.updateLabel(bookmark.id, label)
    }
}
