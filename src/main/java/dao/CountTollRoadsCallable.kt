/*
 * Runs a single-value count query on the toll DAO's database and reads column 0 of the first row
 * as an Int.
 */
package dao

import androidx.room.RoomSQLiteQuery
import androidx.room.util.query
import java.util.concurrent.Callable

/**
 * Runs a single-value count [statement] on the toll DAO's database and gives the count; the
 * cursor is closed and the statement released afterwards.
 */
class CountTollRoadsCallable(
    private val dao: TollRoadDao,
    private val statement: RoomSQLiteQuery,
    private val kind: Int,
) : Callable<Number> {
    override fun call(): Number {
        val cursor = query(dao.db, statement, false)
        try {
            // An empty cursor counts as 0. The statement is released in finally, so each instance
            // serves one call only.
            return if (cursor.moveToFirst()) cursor.getInt(0) else 0
        } finally {
            cursor.close()
            statement.release()
        }
    }
}
