/*
 * Room database contract with four DAO accessors; RaltadexDatabase_Impl supplies the open helper,
 * invalidation tracking and the DAO instances, which it creates lazily.
 */
package com.raltadex.app.data.db

import dao.BookmarkDao
import dao.PreferenceDao
import dao.SearchHistoryDao
import dao.TollRoadDao
import androidx.room.RoomDatabase

abstract class RaltadexDatabase : RoomDatabase() {
    abstract fun tollRoadDao(): TollRoadDao
    abstract fun searchHistoryDao(): SearchHistoryDao
    abstract fun bookmarkDao(): BookmarkDao
    abstract fun preferenceDao(): PreferenceDao
}
