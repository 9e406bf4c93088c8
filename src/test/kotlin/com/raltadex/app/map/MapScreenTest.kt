/*
 * Drives RouteMapScreen on Robolectric against the replacement server, with the view model
 * obtained through hiltViewModel from the app's container. Each test feeds a GPS fix, sets the
 * content and waits for the fix to reach the UI state. It then acts through the view model or by
 * taps, and waits on visible text because route, toll and speech work finish asynchronously.
 */
package com.raltadex.app.map

import android.os.Looper
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import app.di.hiltViewModel
import app.navigation.ui3.MapViewModel
import app.navigation.ui3.RouteMapScreen
import com.google.android.gms.maps.model.LatLng
import com.raltadex.app.TestServer
import com.raltadex.app.domain.model.PlaceResult
import com.raltadex.app.feedLocation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * A fixed 400 by 900 dp screen for every test, so tap positions such as centerLeft land in the
 * same place each time.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h900dp")
class MapScreenTest {
    @get:Rule
    val compose = createComposeRule()
    /**
     * The settings are aimed at the server while the class is constructed, before setContent
     * creates the view model and, through it, the app's clients.
     */
    private val server = TestServer.pointApp()
    private lateinit var vm: MapViewModel

    private fun showMapAt(lat: Double, lng: Double) {
        // The fix goes in before the content exists; the wait below returns as soon as it shows up
        // in userLocation.
        feedLocation(lat, lng)
        compose.setContent {
            vm = hiltViewModel()
            RouteMapScreen(vm, {}, {})
        }
        compose.waitUntil(10_000) { vm.uiState.value.userLocation != null }
    }

    /**
     * Matches substrings, so a label inside longer text counts; the wait lasts up to 10 s.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun currentLocationShowsAndALostFixWarns() {
        showMapAt(30.2735, -97.7405)
        assertEquals(LatLng(30.2735, -97.7405), vm.uiState.value.userLocation)
        compose.onNodeWithText("Where to?").assertExists()
        compose.onNodeWithText("GPS signal lost", substring = true).assertDoesNotExist()

        // No fix for 20 s: the last one is that old, and the 5 s check runs.
        vm.lastUpdateTimeMillis = System.currentTimeMillis() - 20_000
        // 6 s of fake time spans one full 5 s period, whatever its phase.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        waitForText("GPS signal lost")
    }

    @Test
    fun destinationGivesTheRouteTheTollFreeAlternativeAndTheTollCard() {
        showMapAt(30.64, -97.68)
        compose.runOnIdle { vm.selectPlace(PlaceResult("p-mission-plaza", "Old Mission Plaza", "300 Alamo Plaza", LatLng(29.426, -98.4861))) }
        // From this start the server offers both a toll route and a toll-free one, so the analysis
        // card appears.
        waitForText("Toll-Free")

        compose.onNodeWithText("EXCELLENT").assertExists()
        val analysis = vm.uiState.value.tollAnalysis!!
        assertTrue(analysis.tollRoute.hasTolls)
        assertFalse(analysis.freeRoute.hasTolls)
        assertTrue(analysis.isRecommendingTollRoute)
        // Also waits until speech has used some of the server's character quota, so the
        // recommendation was sent for synthesis.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Toll-Free").fetchSemanticsNodes().isNotEmpty() && server.ttsSpentChars > 0 }

        compose.onNodeWithText("Take Toll Route").performClick()
        waitForText("Start")
        // Choosing the toll route makes it the selected route.
        assertEquals(analysis.tollRoute, vm.uiState.value.selectedRoute)
    }

    @Test
    fun tapGivesAPlaceCardAndDirectionsToIt() {
        showMapAt(30.2735, -97.7405)
        // A tap on the left middle of the screen lands on the map and brings up a place card named
        // Selected Location.
        compose.onRoot().performTouchInput { click(centerLeft) }
        waitForText("Selected Location")

        compose.onNodeWithText("Get Directions").performClick()
        waitForText("Start")
        assertEquals(vm.uiState.value.destination!!.name, "Selected Location")
    }

    @Test
    fun tollFreeRouteThatIsNotNotablySlowerGivesItsMessage() {
        showMapAt(30.2735, -97.7405)
        compose.runOnIdle { vm.selectPlace(PlaceResult("p-barton-springs", "Barton Springs Park", "2100 Barton Springs Rd", LatLng(30.264, -97.7713))) }
        // For this nearby park there is no toll analysis; asking again from the current location
        // shows the no-alternative message instead.
        waitForText("Start")
        assertEquals(null, vm.uiState.value.tollAnalysis)

        compose.runOnIdle { vm.routeFromCurrentLocation() }
        waitForText("No significant toll alternative available from here.")
    }

    @Test
    fun typedNavigateToCommandRoutesTheMapThere() {
        showMapAt(30.2735, -97.7405)
        compose.onNodeWithContentDescription("Text input").performClick()
        // Once the Text input button has opened the field, the typed command is submitted with the
        // keyboard action.
        compose.onNode(hasSetTextAction()).performTextInput("navigate to Barton Springs Park")
        compose.onNode(hasSetTextAction()).performImeAction()
        waitForText("Start")
        // The typed command resolves to the server's place id for Barton Springs Park.
        assertEquals("p-barton-springs", vm.uiState.value.destination!!.placeId)
    }
}
