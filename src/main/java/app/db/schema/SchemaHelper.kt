/*
 * Describes the database's six tables to Room's open helper from one ordered map of table name to
 * CREATE statement. That map drives creating, dropping and validating, so a table added to it is
 * handled by all three. Validation compares only the column names parsed from each statement with
 * the names SQLite reports for the table. Opening hands off to [database], which must be assigned
 * before the helper opens the database.
 */
package app.db.schema

import androidx.room.RoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import com.raltadex.app.data.db.RaltadexDatabase_Impl

/**
 * The schema of RaltadexDatabase at [version]: creates, drops and validates its six tables, and
 * hands the opened database to [database].
 */
class SchemaHelper(version: Int) : RoomOpenHelper.Delegate(version) {
    /**
     * Must be set before onOpen runs; reading it while unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var database: RaltadexDatabase_Impl

    override fun createAllTables(db: SupportSQLiteDatabase) {
        // The map keeps insertion order, so tables are created in the order listed. IF NOT EXISTS
        // lets this run again over existing tables without an error.
        TABLES.values.forEach { db.execSQL(it) }
    }

    override fun dropAllTables(db: SupportSQLiteDatabase) {
        TABLES.keys.forEach { db.execSQL("DROP TABLE IF EXISTS `$it`") }
    }

    override fun onCreate(db: SupportSQLiteDatabase) = Unit

    override fun onOpen(db: SupportSQLiteDatabase) = database.onDatabaseOpened(db)

    /** Every table must exist with at least the columns its CREATE statement names. */
    override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
        for ((table, ddl) in TABLES) {
            // Takes each backticked name that is followed by a space and a capital letter, which
            // matches column definitions. For route_history this gives id, origin, destination and
            // timestamp. The table name, followed by a parenthesis, and names inside PRIMARY
            // KEY(...) don't match.
            val expected = Regex("`(\\w+)` [A-Z]").findAll(ddl).map { it.groupValues[1] }.toSet()
            val found = db.query("PRAGMA table_info(`$table`)").use { c ->
                buildSet { while (c.moveToNext()) add(c.getString(c.getColumnIndexOrThrow("name"))) }
            }
            // Extra columns and column types are not checked. A missing table reports no columns
            // and so fails.
            if (!found.containsAll(expected)) {
                return RoomOpenHelper.ValidationResult(false, "$table($expected).\n Found:\n$found")
            }
        }
        return RoomOpenHelper.ValidationResult(true, null)
    }

    companion object {
        /**
         * A fixed string; nothing here derives it from TABLES, so editing a statement leaves it
         * unchanged.
         */
        const val IDENTITY_HASH = "5c1e0a7d2b9f4e36a8d1c07b4f2e9a61"

        private val TABLES = linkedMapOf(
            "route_history" to "CREATE TABLE IF NOT EXISTS `route_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `origin` TEXT NOT NULL, `destination` TEXT NOT NULL, `timestamp` INTEGER NOT NULL)",
            "user_preferences" to "CREATE TABLE IF NOT EXISTS `user_preferences` (`id` INTEGER NOT NULL, `avoidanceMode` TEXT NOT NULL, `tollRateDollars` REAL NOT NULL, `maxTollCost` REAL, `useTollTag` INTEGER NOT NULL, `mpg` REAL NOT NULL, `voiceId` TEXT, `verbosity` INTEGER NOT NULL, `tidbitsEnabled` INTEGER NOT NULL, PRIMARY KEY(`id`))",
            "event_log" to "CREATE TABLE IF NOT EXISTS `event_log` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` TEXT NOT NULL, `message` TEXT NOT NULL, `timestamp` INTEGER NOT NULL)",
            "toll_roads" to "CREATE TABLE IF NOT EXISTS `toll_roads` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `roadName` TEXT NOT NULL, `aliases` TEXT NOT NULL, `passengerCarToll` REAL NOT NULL, `passengerCarUsdEquivalent` REAL NOT NULL, `trailerUsdEquivalent` REAL NOT NULL, `notes` TEXT, `state` TEXT NOT NULL)",
            "recent_searches" to "CREATE TABLE IF NOT EXISTS `recent_searches` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `placeId` TEXT NOT NULL, `name` TEXT NOT NULL, `address` TEXT NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `timestamp` INTEGER NOT NULL)",
            "bookmarks" to "CREATE TABLE IF NOT EXISTS `bookmarks` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `label` TEXT NOT NULL, `placeId` TEXT NOT NULL, `name` TEXT NOT NULL, `address` TEXT NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `createdAt` INTEGER NOT NULL)",
        )
    }
}
