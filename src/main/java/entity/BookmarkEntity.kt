/*
 * Maps one saved place between its Room row and the domain Bookmark; the default id of 0 with
 * autoGenerate lets the database assign the key on insert.
 */
package entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.android.gms.maps.model.LatLng
import com.raltadex.app.domain.model.Bookmark

/** A row of bookmarks: a saved place under the user's label. */
@Entity(tableName = "bookmarks")
data class BookmarkEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val label: String,
    val placeId: String,
    val name: String,
    val address: String,
    val lat: Double,
    val lng: Double,
    val createdAt: Long,
) {
    /**
     * Rejoins lat and lng into one LatLng and passes id and createdAt through unchanged.
     */
    fun toDomain() = Bookmark(id, label, placeId, name, address, LatLng(lat, lng), createdAt)
}
