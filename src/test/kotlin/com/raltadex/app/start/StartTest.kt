/*
 * Launches MainActivity in a 400 by 900 dp window with the test server and a fed device location,
 * then walks the navigation graph. It goes from the map to settings and to search and back,
 * follows a search pick to the map with a route and a working Start button, and checks that
 * billing settles without a store. The server and the location are set up as fields, so both are
 * in place before the compose rule launches the activity. waitForText moves the main looper on in
 * 50 ms steps while it polls, because screen changes only happen when that clock moves.
 */
package com.raltadex.app.start

import android.content.ComponentName
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import app.billing.SubscriptionState
import com.raltadex.app.MainActivity
import com.raltadex.app.RaltadexApplication
import com.raltadex.app.TestServer
import com.raltadex.app.feedLocation
import com.raltadex.app.service.NavigationService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The app from MainActivity: the navigation graph, the screens joined, the billing state. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h900dp")
class StartTest {
    private val server = TestServer.pointApp()
    /**
     * Supplies the device location at these coordinates before the activity starts.
     */
    private val located = feedLocation(30.2735, -97.7405)

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private fun waitForText(text: String) = compose.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Goes through the activity's back dispatcher on the UI thread, the same path a system back
     * press takes.
     */
    private fun back() = compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }

    @Test
    fun startsOnTheMapAndSearchAndSettingsOpenAndComeBack() {
        compose.onNodeWithText("Where to?").assertExists()
        compose.onNodeWithContentDescription("Settings").performClick()
        // The settings screen shows the app name and its version.
        waitForText("Raltadex 0.1.4 Beta")
        back()
        waitForText("Where to?")
        compose.onNodeWithText("Where to?").performClick()
        // The search screen is recognised by the presence of an editable field.
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        back()
        waitForText("Where to?")
        compose.onNodeWithContentDescription("My location").assertExists()
    }

    @Test
    fun placePickedInSearchBecomesTheMapsDestination() {
        compose.onNodeWithText("Where to?").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasSetTextAction()).performTextInput("barton spr")
        // Lets the search debounce run out on Robolectric's paused main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        waitForText("2100 Barton Springs Rd")
        // Leaves out the text field, which may also contain the name, so the click lands on the
        // prediction row.
        compose.onNode(hasText("Barton Springs Park", substring = true) and !hasSetTextAction()).performClick()

        waitForText("Start")
        assertTrue(compose.onAllNodesWithText("Barton Springs Park").fetchSemanticsNodes().size == 2) // the top bar and the marker
        compose.onNodeWithText("via ", substring = true).assertExists() // the route card
        val app = ApplicationProvider.getApplicationContext<RaltadexApplication>()
        // Builds a real NavigationService and registers its binder, so the app's bindService call
        // for that component connects under Robolectric.
        val service = Robolectric.buildService(NavigationService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, NavigationService::class.java), service.onBind(null))
        compose.onNodeWithText("Start").performClick()
        // Start must launch the service with the start action.
        assertEquals(NavigationService.ACTION_START, shadowOf(app).nextStartedService.action)
    }

    @Test
    fun billingStateEndsNotSubscribedWithoutAStore() {
        val billing = ApplicationProvider.getApplicationContext<RaltadexApplication>().billingRepository
        // With no store to connect to, billing must settle on NOT_SUBSCRIBED within ten seconds; a
        // timeout in waitUntil is what fails the test.
        compose.waitUntil(10_000) { billing.subscriptionState.value == SubscriptionState.NOT_SUBSCRIBED }
    }
}
