package entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A row of the local toll table. aliases is a comma-separated list of other names of the road,
 * matched like roadName against route text.
 */
@Entity(tableName = "toll_roads")
data class TollRoad(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val roadName: String,
    val aliases: String,
    val passengerCarToll: Double,
    val passengerCarUsdEquivalent: Double,
    val trailerUsdEquivalent: Double,
    val notes: String?,
    val state: String,
)
