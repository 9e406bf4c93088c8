/*
 * Maps one picked place between its Room row and the domain RecentSearch, keeping the pick time in
 * epoch milliseconds.
 */
package entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.android.gms.maps.model.LatLng
import com.raltadex.app.domain.model.RecentSearch

/** A row of recent_searches: a place picked in search, with the time it was picked. */
@Entity(tableName = "recent_searches")
data class RecentSearchEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val placeId: String,
    val name: String,
    val address: String,
    val lat: Double,
    val lng: Double,
    val timestamp: Long,
) {
    /**
     * Rebuilds the LatLng from the two stored columns and carries the row id and timestamp through
     * unchanged.
     */
    fun toDomain() = RecentSearch(id, placeId, name, address, LatLng(lat, lng), timestamp)
}
