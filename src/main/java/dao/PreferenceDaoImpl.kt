/*
 * Keeps user preferences as one row of user_preferences. save wraps a DaoWriteAction of kind 4 in
 * CoroutinesRoom.execute with a transaction, and that action calls upsert, which writes through
 * the INSERT OR REPLACE adapter. load reads only the row with id 1 and turns NULL columns back
 * into null fields.
 */
package dao

import androidx.room.CoroutinesRoom
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import app.data.prefs.UserPreferences
import java.util.concurrent.Callable

/** The preferences DAO over the single user_preferences row, in Room's generated style. */
class PreferenceDaoImpl(val db: RoomDatabase) : PreferenceDao {
    /**
     * INSERT OR REPLACE replaces a row with the same id in full, so saving twice with id 1 leaves
     * a single row holding the latest values.
     */
    private val upsertAdapter = object : EntityInsertionAdapter<UserPreferences>(db) {
        override fun createQuery() =
            "INSERT OR REPLACE INTO `user_preferences` (`id`,`avoidanceMode`,`tollRateDollars`,`maxTollCost`,`useTollTag`,`mpg`,`voiceId`,`verbosity`,`tidbitsEnabled`) VALUES (?,?,?,?,?,?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: UserPreferences) {
            statement.bindLong(1, entity.id.toLong())
            statement.bindString(2, entity.avoidanceMode)
            statement.bindDouble(3, entity.tollRateDollars)
            // Nullable fields are bound as NULL, and load checks isNull on the same columns to
            // give null back.
            entity.maxTollCost?.let { statement.bindDouble(4, it) } ?: statement.bindNull(4)
            // Booleans are stored as 1 or 0, and load reads any nonzero value as true.
            statement.bindLong(5, if (entity.useTollTag) 1 else 0)
            statement.bindDouble(6, entity.mpg)
            entity.voiceId?.let { statement.bindString(7, it) } ?: statement.bindNull(7)
            // verbosity is widened from Int to Long for binding.
            statement.bindLong(8, entity.verbosity.toLong())
            statement.bindLong(9, if (entity.tidbitsEnabled) 1 else 0)
        }
    }

    /** Inserts or replaces the row; the caller runs it in a transaction (DaoWriteAction kind 4). */
    fun upsert(prefs: UserPreferences) = upsertAdapter.insert(prefs)

    /**
     * Kind 4 falls into DaoWriteAction's else branch, which calls upsert inside the transaction
     * that execute opens.
     */
    override suspend fun save(prefs: UserPreferences) =
        CoroutinesRoom.execute(db, true, DaoWriteAction(4, this, prefs))

    override suspend fun load(): UserPreferences? {
        // A new statement is acquired on each load and released in finally after its one query.
        val statement = RoomSQLiteQuery.acquire("SELECT * FROM user_preferences WHERE id = 1", 0)
        return CoroutinesRoom.execute(db, false, Callable {
            val c = query(db, statement, false)
            try {
                // When there is no row with id 1, moveToFirst is false and the result is null.
                if (!c.moveToFirst()) null else UserPreferences(
                    id = c.getInt(c.getColumnIndexOrThrow("id")),
                    avoidanceMode = c.getString(c.getColumnIndexOrThrow("avoidanceMode")),
                    tollRateDollars = c.getDouble(c.getColumnIndexOrThrow("tollRateDollars")),
                    maxTollCost = c.getColumnIndexOrThrow("maxTollCost").let { if (c.isNull(it)) null else c.getDouble(it) },
                    useTollTag = c.getInt(c.getColumnIndexOrThrow("useTollTag")) != 0,
                    mpg = c.getDouble(c.getColumnIndexOrThrow("mpg")),
                    voiceId = c.getColumnIndexOrThrow("voiceId").let { if (c.isNull(it)) null else c.getString(it) },
                    verbosity = c.getInt(c.getColumnIndexOrThrow("verbosity")),
                    tidbitsEnabled = c.getInt(c.getColumnIndexOrThrow("tidbitsEnabled")) != 0,
                )
            } finally {
                c.close()
                statement.release()
            }
        })
    }
}
