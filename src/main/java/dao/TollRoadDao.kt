/*
 * Inserts and reads toll_roads rows. insertAll opens no transaction of its own; a DaoWriteAction
 * of kind 3, run by the caller, supplies one. getAll is a one-time suspending read, not a flow, so
 * later inserts don't reach earlier callers. db is public so that CountTollRoadsCallable can run
 * its count on the same database.
 */
package dao

import androidx.room.CoroutinesRoom
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import entity.TollRoad
import java.util.concurrent.Callable

/** The toll_roads DAO, written in the style of Room's generated code. */
class TollRoadDao(val db: RoomDatabase) {
    /**
     * nullif(?, 0) makes an id of 0 NULL so SQLite assigns it. A repeated nonzero id fails the
     * INSERT.
     */
    private val insertionAdapter = object : EntityInsertionAdapter<TollRoad>(db) {
        override fun createQuery() =
            "INSERT INTO `toll_roads` (`id`,`roadName`,`aliases`,`passengerCarToll`,`passengerCarUsdEquivalent`,`trailerUsdEquivalent`,`notes`,`state`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: TollRoad) {
            statement.bindLong(1, entity.id)
            statement.bindString(2, entity.roadName)
            statement.bindString(3, entity.aliases)
            statement.bindDouble(4, entity.passengerCarToll)
            statement.bindDouble(5, entity.passengerCarUsdEquivalent)
            statement.bindDouble(6, entity.trailerUsdEquivalent)
            // A null notes value is bound as NULL, and getAll maps NULL back to null.
            entity.notes?.let { statement.bindString(7, it) } ?: statement.bindNull(7)
            // Bind indexes 1 to 8 match the column order of the INSERT text.
            statement.bindString(8, entity.state)
        }
    }

    /** Inserts the rows; the caller runs it in a transaction (DaoWriteAction kind 3). */
    fun insertAll(roads: List<TollRoad>) = insertionAdapter.insert(roads)

    /** Every row, for matching route text against road names and aliases. */
    suspend fun getAll(): List<TollRoad> {
        // A new statement with no arguments is acquired on each call and released in finally.
        val statement = RoomSQLiteQuery.acquire("SELECT * FROM toll_roads", 0)
        // inTransaction is false, so the read runs without opening a transaction.
        return CoroutinesRoom.execute(db, false, Callable {
            val cursor = query(db, statement, false)
            try {
                // With no ORDER BY, the order of the rows is whatever SQLite returns.
                buildList {
                    while (cursor.moveToNext()) add(
                        TollRoad(
                            id = cursor.getLong(cursor.getColumnIndexOrThrow("id")),
                            roadName = cursor.getString(cursor.getColumnIndexOrThrow("roadName")),
                            aliases = cursor.getString(cursor.getColumnIndexOrThrow("aliases")),
                            passengerCarToll = cursor.getDouble(cursor.getColumnIndexOrThrow("passengerCarToll")),
                            passengerCarUsdEquivalent = cursor.getDouble(cursor.getColumnIndexOrThrow("passengerCarUsdEquivalent")),
                            trailerUsdEquivalent = cursor.getDouble(cursor.getColumnIndexOrThrow("trailerUsdEquivalent")),
                            notes = cursor.getColumnIndexOrThrow("notes").let { if (cursor.isNull(it)) null else cursor.getString(it) },
                            state = cursor.getString(cursor.getColumnIndexOrThrow("state")),
                        )
                    )
                }
            } finally {
                cursor.close()
                statement.release()
            }
        })
    }
}
