/*
 * Concrete Room database: createOpenHelper wraps SchemaHelper in a RoomOpenHelper and hands it to
 * the configured SQLite helper factory. onDatabaseOpened then stores the connection and starts
 * invalidation tracking. The six table names appear both in createInvalidationTracker and in
 * clearAllTables, so the two lists must stay in step. Each DAO accessor builds its DAO on first
 * use and returns that same instance afterwards.
 */
package com.raltadex.app.data.db

import dao.BookmarkDao
import dao.EventLogDao
import dao.PreferenceDao
import dao.PreferenceDaoImpl
import dao.RecentSearchDao
import dao.SearchHistoryDao
import dao.RouteHistoryDao
import dao.TollRoadDao
import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.db.schema.SchemaHelper
import java.util.Collections

@Suppress("PropertyName", "LocalVariableName", "ClassName")
class RaltadexDatabase_Impl : RaltadexDatabase() {
    /**
     * The cached DAO fields are volatile so a thread that reads them without the lock still sees a
     * fully built instance; the accessors assign them only inside synchronized(this).
     */
    @Volatile
    @JvmField
    var _preferenceDao: PreferenceDaoImpl? = null

    @Volatile
    @JvmField
    var _bookmarkDao: BookmarkDao? = null

    /**
     * Holds the RecentSearchDao instance that searchHistoryDao returns as a SearchHistoryDao.
     */
    @Volatile
    @JvmField
    var _searchHistoryDao: RecentSearchDao? = null

    @Volatile
    @JvmField
    var _tollRoadDao: TollRoadDao? = null

    /**
     * Observers are notified for the six named tables; because both maps are empty, no
     * shadow-table or view names are mapped onto them.
     */
    override fun createInvalidationTracker(): InvalidationTracker {
        val __shadowTables = HashMap<String, String>(0)
        val __viewTables = HashMap<String, MutableSet<String>>(0)
        return InvalidationTracker(this, __shadowTables, __viewTables, "route_history", "user_preferences", "event_log", "toll_roads", "recent_searches", "bookmarks")
    }

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // SchemaHelper receives this instance through its database property before the open helper
        // is built around it.
        val _openDelegate = SchemaHelper(7)
        _openDelegate.database = this
        // The same IDENTITY_HASH fills both hash arguments, so the stored schema is compared
        // against a single value.
        val _callback = RoomOpenHelper(config, _openDelegate, SchemaHelper.IDENTITY_HASH, SchemaHelper.IDENTITY_HASH)
        val _context = config.context
        val _name = config.name
        return config.sqliteOpenHelperFactory.create(
            SupportSQLiteOpenHelper.Configuration.builder(_context).name(_name).callback(_callback).build()
        )
    }

    /** Called by SchemaHelper.onOpen: keeps the opened database and starts invalidation tracking on it. */
    internal fun onDatabaseOpened(db: SupportSQLiteDatabase) {
        mDatabase = db
        internalInitInvalidationTracker(db)
    }

    override fun clearAllTables() {
        // Rows are deleted from all six tables in one transaction. If any DELETE throws,
        // setTransactionSuccessful is skipped and endTransaction rolls every delete back.
        val _db = openHelper.writableDatabase
        try {
            beginTransaction()
            for (table in listOf("route_history", "user_preferences", "event_log", "toll_roads", "recent_searches", "bookmarks")) {
                _db.execSQL("DELETE FROM `$table`")
            }
            setTransactionSuccessful()
        } finally {
            endTransaction()
            // This runs even after a failure; a full WAL checkpoint writes the emptied pages back
            // into the main database file.
            _db.query("PRAGMA wal_checkpoint(FULL)").close()
        }
    }

    /**
     * No automatic migrations are supplied, and getRequiredAutoMigrationSpecs likewise demands no
     * specs.
     */
    override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        return ArrayList()
    }

    override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
        return HashSet()
    }

    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
        // Every listed DAO class maps to an empty list, meaning none of them requires a type
        // converter.
        val _typeConvertersMap = HashMap<Class<*>, List<Class<*>>>()
        _typeConvertersMap.put(EventLogDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(PreferenceDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(RouteHistoryDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(BookmarkDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(SearchHistoryDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(TollRoadDao::class.java, Collections.emptyList())
        return _typeConvertersMap
    }

    /**
     * Double-checked locking: the volatile field is read once without the lock, then read again
     * under synchronized(this), so two racing callers still share one TollRoadDao. The other three
     * accessors follow the same pattern.
     */
    override fun tollRoadDao(): TollRoadDao {
        val existing = _tollRoadDao
        if (existing != null) {
            return existing
        }
        synchronized(this) {
            var dao = _tollRoadDao
            if (dao == null) {
                dao = TollRoadDao(this)
                _tollRoadDao = dao
            }
            return dao
        }
    }

    override fun searchHistoryDao(): SearchHistoryDao {
        val existing = _searchHistoryDao
        if (existing != null) {
            return existing
        }
        synchronized(this) {
            var dao = _searchHistoryDao
            if (dao == null) {
                dao = RecentSearchDao(this)
                _searchHistoryDao = dao
            }
            return dao
        }
    }

    override fun bookmarkDao(): BookmarkDao {
        val existing = _bookmarkDao
        if (existing != null) {
            return existing
        }
        synchronized(this) {
            var dao = _bookmarkDao
            if (dao == null) {
                dao = BookmarkDao(this)
                _bookmarkDao = dao
            }
            return dao
        }
    }

    override fun preferenceDao(): PreferenceDao {
        val existing = _preferenceDao
        if (existing != null) {
            return existing
        }
        synchronized(this) {
            var dao = _preferenceDao
            if (dao == null) {
                dao = PreferenceDaoImpl(this)
                _preferenceDao = dao
            }
            return dao
        }
    }
}
