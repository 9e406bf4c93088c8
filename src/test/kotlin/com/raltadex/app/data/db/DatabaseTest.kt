/*
 * Checks the Room database and SearchRepositoryImpl against a file-backed database opened per test
 * instance. The tests cover toll seeding, bookmark and recent-search writes read back through the
 * Flows, and saving and loading preferences.
 */
package com.raltadex.app.data.db

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.data.prefs.UserPreferences
import app.data.tolls.TollRoadSeeder
import com.google.android.gms.maps.model.LatLng
import com.raltadex.app.domain.model.PlaceResult
import data.SearchRepositoryImpl
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The plain Application keeps the app's own container out of these tests; the database here is
 * built directly.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DatabaseTest {
    private val db = Room.databaseBuilder(
        ApplicationProvider.getApplicationContext<Context>(), RaltadexDatabase::class.java, "raltadex.db"
    ).build()
    private val search = SearchRepositoryImpl(db.bookmarkDao(), db.searchHistoryDao())

    /**
     * The database is closed after every test, since JUnit creates a new instance, and so a new
     * database handle, for each test.
     */
    @After
    fun close() = db.close()

    /**
     * Every place shares one LatLng, and the address comes from the name: for "Elm" it is "Elm St,
     * Austin, TX".
     */
    private fun place(id: String, name: String) = PlaceResult(id, name, "$name St, Austin, TX", LatLng(30.27, -97.74))

    @Test
    fun seedFillsTollRoadsOnlyOnce() = runBlocking {
        TollRoadSeeder(db.tollRoadDao()).seedIfEmpty()
        val seeded = db.tollRoadDao().getAll()
        assertTrue(seeded.size > 50)
        assertTrue(seeded.any { it.roadName == "SH 130" && it.aliases.contains("Texas 130") })

        // A second seed on the filled table must add nothing, so the count still matches the
        // first.
        TollRoadSeeder(db.tollRoadDao()).seedIfEmpty()
        assertEquals(seeded.size, db.tollRoadDao().getAll().size)
    }

    @Test
    fun bookmarkIsAddedRenamedAndDeleted() = runBlocking {
        search.saveBookmark("Home", place("p1", "Elm"))
        val saved = search.getAllBookmarks().first().single()
        assertEquals("Home", saved.label)
        // toPlaceResult puts the label where the name goes, so "Home" comes back as the name
        // rather than "Elm".
        assertEquals("Home", saved.toPlaceResult().name)

        search.updateLabel(saved, "Work")
        assertEquals("Work", search.getAllBookmarks().first().single().label)

        search.bookmarkDao.deleteById(saved.id)
        assertTrue(search.getAllBookmarks().first().isEmpty())
    }

    @Test
    fun recentSearchesAreNewestFirstAndDeletable() = runBlocking {
        search.saveRecentPlace(place("p1", "Elm"))
        // The 5 ms sleeps keep the millisecond timestamps distinct, so the newest-first order is
        // decided.
        Thread.sleep(5)
        search.saveRecentPlace(place("p2", "Oak"))
        Thread.sleep(5)
        search.saveRecentPlace(place("p1", "Elm"))
        val recent = search.getRecentSearches().first()
        // Saving p1 a second time leaves two entries, not three, with Elm first as the newest.
        assertEquals(listOf("Elm", "Oak"), recent.map { it.name })

        // Deleting by the newest entry's timestamp removes only Elm.
        search.recentSearchDao.deleteByTimestamp(recent[0].timestamp)
        assertEquals(listOf("Oak"), search.getRecentSearches().first().map { it.name })
        search.recentSearchDao.clear()
        assertTrue(search.getRecentSearches().first().isEmpty())
    }

    @Test
    fun preferencesRoundTripAndAbsentGivesNull() = runBlocking {
        val prefs = db.preferenceDao()
        assertNull(prefs.load())

        val changed = UserPreferences(avoidanceMode = "ALWAYS_AVOID", tollRateDollars = 0.75, maxTollCost = 6.0, mpg = 31.0, voiceId = "v2", tidbitsEnabled = false)
        prefs.save(changed)
        assertEquals(changed, prefs.load())
        // A null maxTollCost must also survive the round trip.
        prefs.save(changed.copy(useTollTag = true, maxTollCost = null))
        assertEquals(changed.copy(useTollTag = true, maxTollCost = null), prefs.load())
    }
}
