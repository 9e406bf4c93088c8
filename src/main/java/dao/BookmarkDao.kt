/*
 * Reads and writes the bookmarks table through Room's runtime helpers, the way Room's generated
 * code would. getAll returns a flow that runs its query again whenever Room reports a change to
 * the bookmarks table. insert, updateLabel and deleteById run through CoroutinesRoom.execute
 * inside a transaction, and the end of that transaction is what makes those flows emit again.
 * Inserts go through one reusable insertion adapter; updates and deletes compile their SQL on each
 * call.
 */
package dao

import androidx.room.CoroutinesRoom
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import entity.BookmarkEntity
import java.util.concurrent.Callable
import kotlinx.coroutines.flow.Flow

/** The bookmarks DAO, in Room's generated style. */
class BookmarkDao(private val db: RoomDatabase) {
    /**
     * The insert uses nullif(?, 0), so an entity with id 0 goes in as NULL and SQLite picks the
     * id. A nonzero id is inserted as given, and an id that already exists makes this plain INSERT
     * fail with a constraint error.
     */
    private val insertionAdapter = object : EntityInsertionAdapter<BookmarkEntity>(db) {
        override fun createQuery() =
            "INSERT INTO `bookmarks` (`id`,`label`,`placeId`,`name`,`address`,`lat`,`lng`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: BookmarkEntity) {
            // Bind indexes 1 to 8 follow the column order of the INSERT text, so adding a column
            // means changing both together.
            statement.bindLong(1, entity.id)
            statement.bindString(2, entity.label)
            statement.bindString(3, entity.placeId)
            statement.bindString(4, entity.name)
            statement.bindString(5, entity.address)
            statement.bindDouble(6, entity.lat)
            statement.bindDouble(7, entity.lng)
            statement.bindLong(8, entity.createdAt)
        }
    }

    /** Every bookmark, newest first, emitted again on each change of the table. */
    fun getAll(): Flow<List<BookmarkEntity>> {
        // One statement is acquired per flow and reused on every query the flow runs again, so it
        // can't be released after each call.
        val statement = RoomSQLiteQuery.acquire("SELECT * FROM bookmarks ORDER BY createdAt DESC", 0)
        // inTransaction is false, and "bookmarks" is the only table watched, so changes to other
        // tables don't trigger a new query.
        return CoroutinesRoom.createFlow(db, false, arrayOf("bookmarks"), object : Callable<List<BookmarkEntity>> {
            override fun call(): List<BookmarkEntity> {
                val c = query(db, statement, false)
                try {
                    return buildList {
                        // Each row is mapped by column name, and getColumnIndexOrThrow throws if
                        // the table lacks a column. The list keeps the createdAt DESC order of the
                        // query.
                        while (c.moveToNext()) add(
                            BookmarkEntity(
                                id = c.getLong(c.getColumnIndexOrThrow("id")),
                                label = c.getString(c.getColumnIndexOrThrow("label")),
                                placeId = c.getString(c.getColumnIndexOrThrow("placeId")),
                                name = c.getString(c.getColumnIndexOrThrow("name")),
                                address = c.getString(c.getColumnIndexOrThrow("address")),
                                lat = c.getDouble(c.getColumnIndexOrThrow("lat")),
                                lng = c.getDouble(c.getColumnIndexOrThrow("lng")),
                                createdAt = c.getLong(c.getColumnIndexOrThrow("createdAt")),
                            )
                        )
                    }
                } finally {
                    c.close()
                }
            }

            // The statement is released only when the callable is garbage-collected, after the
            // flow no longer holds it.
            protected fun finalize() = statement.release()
        })
    }

    /**
     * Gives the rowid of the new row. With id 0 that is the id SQLite chose.
     */
    suspend fun insert(bookmark: BookmarkEntity): Long =
        CoroutinesRoom.execute(db, true, Callable {
            db.runInTransaction(Callable { insertionAdapter.insertAndReturnId(bookmark) })
        })

    suspend fun updateLabel(id: Long, label: String) = write("UPDATE bookmarks SET label = ? WHERE id = ?") {
        it.bindString(1, label)
        it.bindLong(2, id)
    }

    suspend fun deleteById(id: Long) = write("DELETE FROM bookmarks WHERE id = ?") { it.bindLong(1, id) }

    /**
     * Gives the number of rows changed, for example 0 from deleteById or updateLabel when no row
     * has that id.
     */
    private suspend fun write(sql: String, bind: (SupportSQLiteStatement) -> Unit): Int =
        // In a transaction of the database's own: its end tells the observing flows of the change.
        CoroutinesRoom.execute(db, true, Callable {
            db.runInTransaction(Callable { db.compileStatement(sql).also(bind).executeUpdateDelete() })
        })
}
