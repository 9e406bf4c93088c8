package com.raltadex.app.data.db

import dao.BookmarkDao
import dao.LocationSource
import dao.RouteHistoryDao
import dao.TollRoadDao
import androidx.room.RoomDatabase

/**
 * The implementation creates each DAO on first use and keeps one instance per database.
 */
abstract class RaltadexDatabase : RoomDatabase() {
    abstract fun tollRoadDao(): TollRoadDao
    abstract fun routeHistoryDao(): RouteHistoryDao
    abstract fun searchDao(): BookmarkDao
    abstract fun preferenceDao(): LocationSource
}
