/*
 * Drives RouteSearchScreen through Compose's test rule under Robolectric, using the app's real
 * database and the test server's place data. Every place the screen hands on through onOpenMap is
 * added to picked, so tests check what reaches the map by reading that list after waitPicked.
 * Typed text goes through type, which moves the main looper past the search debounce before any
 * result is awaited. The other helpers poll the semantics tree for up to ten seconds. The tests
 * cover predictions and recent places, saved places under labels, removing recent entries, and
 * refusing a blank label.
 */
package com.raltadex.app.search

import android.os.Looper
import android.os.SystemClock
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import app.navigation.ui3.RouteSearchScreen
import com.google.android.gms.maps.model.LatLng
import com.raltadex.app.TestServer
import com.raltadex.app.domain.model.PlaceResult
import di.BaseApplication
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The search screen on the real database and the replacement server's places. */
@RunWith(RobolectricTestRunner::class)
class SearchScreenTest {
    @get:Rule
    val composeRule = createComposeRule()
    private val app get() = ApplicationProvider.getApplicationContext<BaseApplication>()
    /**
     * Collects every PlaceResult the screen passes to onOpenMap; each test gets a new instance and
     * so an empty list.
     */
    private val picked = mutableListOf<PlaceResult>()

    @Before
    fun start() {
        TestServer.pointApp()
    }

    /**
     * onBack does nothing and onOpenMap only records the pick, so no navigation happens in these
     * tests.
     */
    private fun show() = composeRule.setContent { RouteSearchScreen(onBack = {}, onOpenMap = { picked += it }) }

    /**
     * Matches an editable node whose own text, or any child's text, equals label; this also covers
     * a label drawn inside the field.
     */
    private fun field(label: String): SemanticsNodeInteraction =
        composeRule.onNode(hasSetTextAction() and (hasText(label) or hasAnyDescendant(hasText(label))))

    /** Types into [field] and lets the 300 ms debounce pass on the main looper's clock. */
    private fun type(field: SemanticsNodeInteraction, text: String) {
        field.performTextInput(text)
        // Robolectric's paused main looper does not advance on its own, so without this step the
        // debounced query would not run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    }

    /**
     * Waits up to 10 000 ms for some node to show text; with substring = true the text need only
     * be part of a node's text.
     */
    private fun waitFor(text: String, substring: Boolean = false) = composeRule.waitUntil(10_000) {
        composeRule.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun waitPicked() = composeRule.waitUntil(10_000) {
        // Settles pending composition work on each poll so the click's coroutine can hand on the
        // place before picked is read.
        composeRule.waitForIdle()
        picked.isNotEmpty()
    }

    private fun waitGone(text: String) = composeRule.waitUntil(10_000) {
        composeRule.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty()
    }

    @Test
    fun typedNameListsPredictionsAndThePickIsSavedAsRecentAndHandedOn() {
        show()
        type(field("Where to?"), "barton spr")
        // Waits for the prediction row, whose text joins the name and the address with a comma.
        waitFor("Barton Springs Park, 2100 Barton Springs Rd", substring = true)
        composeRule.onNodeWithText("Barton Springs Park", substring = true).performClick()
        waitPicked()
        assertEquals("p-barton-springs", picked.single().placeId)
        // The pick carries coordinates, which come from the place details fetched after the
        // prediction was clicked.
        assertEquals(LatLng(30.264, -97.7713), picked.single().latLng)

        // Clearing the query brings back the recent list, which must now hold the place just
        // picked together with its address.
        composeRule.onNodeWithContentDescription("Clear text").performClick()
        waitFor("Barton Springs Park")
        composeRule.onNodeWithText("2100 Barton Springs Rd", substring = true).assertExists()
    }

    @Test
    fun savedPlaceIsAddedUnderItsLabelUsedRenamedAndDeleted() {
        show()
        composeRule.onNodeWithContentDescription("Add saved place").performClick()
        field("Name").performTextInput("Home")
        composeRule.onNodeWithText("Search for address").performClick()
        // The address field's label quotes the name typed above, so the field is found by that
        // full text.
        type(field("Search address for \"Home\""), "capitol gro")
        waitFor("State Capitol Grounds, 1100 Congress Ave", substring = true)
        composeRule.onNodeWithText("State Capitol Grounds", substring = true).performClick()
        // Choosing an address saves the place under Home without handing it on, which the empty
        // picked list confirms.
        waitFor("Home")
        assertEquals(emptyList<PlaceResult>(), picked)

        composeRule.onNodeWithText("Home").performClick()
        waitPicked()
        // Using the saved place hands it on under its label rather than the place's own name, with
        // the address's placeId.
        assertEquals("Home" to "p-capitol-grounds", picked.single().name to picked.single().placeId)

        composeRule.onNodeWithContentDescription("Edit").performClick()
        // Replaces the whole label instead of appending to it.
        field("Name").performTextReplacement("Work")
        composeRule.onNodeWithText("Save").performClick()
        waitFor("Work")
        composeRule.onNodeWithContentDescription("Edit").performClick()
        composeRule.onNodeWithText("Delete saved place").performClick()
        // Deleting the entry removes the renamed label from the screen.
        waitGone("Work")
    }

    @Test
    fun recentSearchIsUsedDeletedAndClearAllEmptiesTheList() {
        // Seeds two recent places directly through the repository before the screen is shown, so
        // they load when the screen starts.
        runBlocking {
            for ((id, name) in listOf("p-a" to "Alpha Cafe", "p-b" to "Bravo Park")) {
                app.searchRepository.saveRecentPlace(PlaceResult(id, name, "$name St", LatLng(30.27, -97.74)))
                SystemClock.sleep(5) // Robolectric's clock: a distinct timestamp each, as delete goes by it
            }
        }
        show()
        waitFor("Alpha Cafe")
        composeRule.onNodeWithText("Bravo Park").performClick()
        waitPicked()
        assertEquals("p-b", picked.single().placeId)

        // Picks the Remove button inside the Alpha Cafe row, because every recent row has a button
        // with the same description.
        composeRule.onNode(hasContentDescription("Remove") and hasAnyAncestor(hasText("Alpha Cafe"))).performClick()
        waitGone("Alpha Cafe")
        composeRule.onNodeWithText("Bravo Park").assertExists()
        composeRule.onNodeWithText("Clear all").performClick()
        // When the list is empty the screen shows its empty-state prompt.
        waitFor("Where would you like to go?")
        composeRule.onNodeWithText("Bravo Park").assertDoesNotExist()
    }

    @Test
    fun blankLabelIsNotAccepted() {
        show()
        composeRule.onNodeWithContentDescription("Add saved place").performClick()
        // A label made only of spaces counts as blank.
        field("Name").performTextInput("   ")
        composeRule.onNodeWithText("Search for address").performClick()
        composeRule.waitForIdle()
        // The name dialog must still be open and the address search must not have opened.
        field("Name").assertExists()
        composeRule.onNodeWithText("Search address for", substring = true).assertDoesNotExist()
    }
}
