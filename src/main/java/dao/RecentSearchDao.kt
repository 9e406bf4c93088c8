/*
 * Keeps the recent_searches table for places picked in search. getAll gives a flow, newest
 * timestamp first, that queries again after any committed change to the table. save deletes any
 * earlier row for the same placeId and inserts the new one in a single transaction, so each place
 * appears at most once. deleteByTimestamp and clear go through write, which also runs in a
 * transaction, so the flow sees their changes.
 */
package dao

import androidx.room.CoroutinesRoom
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import entity.RecentSearchEntity
import java.util.concurrent.Callable
import kotlinx.coroutines.flow.Flow

/** recent_searches, in Room's generated style. */
class RecentSearchDao(private val db: RoomDatabase) : SearchHistoryDao {
    /**
     * nullif(?, 0) turns id 0 into NULL so SQLite assigns the id. A nonzero id that already exists
     * fails the INSERT.
     */
    private val insertionAdapter = object : EntityInsertionAdapter<RecentSearchEntity>(db) {
        override fun createQuery() =
            "INSERT INTO `recent_searches` (`id`,`placeId`,`name`,`address`,`lat`,`lng`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: RecentSearchEntity) {
            statement.bindLong(1, entity.id)
            statement.bindString(2, entity.placeId)
            statement.bindString(3, entity.name)
            statement.bindString(4, entity.address)
            statement.bindDouble(5, entity.lat)
            statement.bindDouble(6, entity.lng)
            statement.bindLong(7, entity.timestamp)
        }
    }

    /**
     * The statement lives as long as the flow's callable and is reused for every query the flow
     * runs again.
     */
    override fun getAll(): Flow<List<RecentSearchEntity>> {
        val statement = RoomSQLiteQuery.acquire("SELECT * FROM recent_searches ORDER BY timestamp DESC", 0)
        return CoroutinesRoom.createFlow(db, false, arrayOf("recent_searches"), object : Callable<List<RecentSearchEntity>> {
            override fun call(): List<RecentSearchEntity> {
                val c = query(db, statement, false)
                try {
                    return buildList {
                        while (c.moveToNext()) add(
                            RecentSearchEntity(
                                id = c.getLong(c.getColumnIndexOrThrow("id")),
                                placeId = c.getString(c.getColumnIndexOrThrow("placeId")),
                                name = c.getString(c.getColumnIndexOrThrow("name")),
                                address = c.getString(c.getColumnIndexOrThrow("address")),
                                lat = c.getDouble(c.getColumnIndexOrThrow("lat")),
                                lng = c.getDouble(c.getColumnIndexOrThrow("lng")),
                                timestamp = c.getLong(c.getColumnIndexOrThrow("timestamp")),
                            )
                        )
                    }
                } finally {
                    c.close()
                }
            }

            // The statement is released at garbage collection, not after each query.
            protected fun finalize() = statement.release()
        })
    }

    /**
     * For example, saving placeId "A" while a row for "A" exists deletes the old row and inserts
     * the new one. If the insert throws, the transaction rolls back and the old row stays.
     */
    override suspend fun save(search: RecentSearchEntity) = CoroutinesRoom.execute(db, true, Callable {
        db.runInTransaction {
            db.compileStatement("DELETE FROM recent_searches WHERE placeId = ?").apply { bindString(1, search.placeId) }
                .executeUpdateDelete()
            insertionAdapter.insert(search)
        }
    })

    override suspend fun deleteByTimestamp(timestamp: Long) {
        // Deletes every row whose timestamp equals the value exactly, so two searches with the
        // same timestamp go together.
        write("DELETE FROM recent_searches WHERE timestamp = ?") { it.bindLong(1, timestamp) }
    }

    override suspend fun clear() {
        // The bind lambda is empty because this SQL has no parameters.
        write("DELETE FROM recent_searches") {}
    }

    /**
     * Gives the number of rows affected. deleteByTimestamp and clear drop it.
     */
    private suspend fun write(sql: String, bind: (SupportSQLiteStatement) -> Unit): Int =
        // In a transaction of the database's own: its end tells the observing flows of the change.
        CoroutinesRoom.execute(db, true, Callable {
            db.runInTransaction(Callable { db.compileStatement(sql).also(bind).executeUpdateDelete() })
        })
}
