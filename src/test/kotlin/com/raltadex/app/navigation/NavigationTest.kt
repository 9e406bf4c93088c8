/*
 * Runs whole trips on Robolectric. The map screen and NavigationService are wired together by
 * hand, and a trip starts when the start intent the map sent is replayed into the service.
 * Movement is simulated by GPS fixes spaced with fake time. Speech goes through the device engine,
 * whose shadow records every sentence, so the tests assert on what was said as well as on the UI
 * state, the service's state flow, the window flags and the trip log.
 */
package com.raltadex.app.navigation

import android.app.Activity
import android.content.ComponentName
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.WindowManager
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import app.di.hiltViewModel
import app.navigation.ui3.MapViewModel
import app.navigation.ui3.RouteMapScreen
import app.poi.CorridorPoiRepository
import app.voice.VoiceViewModel
import com.google.android.gms.maps.model.LatLng
import com.raltadex.app.RaltadexApplication
import com.raltadex.app.TestServer
import com.raltadex.app.domain.model.POI
import com.raltadex.app.domain.model.PlaceResult
import com.raltadex.app.domain.model.Route
import com.raltadex.app.feedLocation
import com.raltadex.app.service.NavigationService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowTextToSpeech
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h900dp")
class NavigationTest {
    @get:Rule
    val compose = createComposeRule()
    private val server = TestServer.pointApp()
    /**
     * This is a getter, so every read fetches the application of the current test.
     */
    private val app get() = ApplicationProvider.getApplicationContext<RaltadexApplication>()
    private lateinit var vm: MapViewModel
    private lateinit var voice: VoiceViewModel
    private lateinit var window: android.view.Window
    private lateinit var service: ServiceController<NavigationService>
    /**
     * Reads the sentences recorded by the most recent engine instance; the list is empty when no
     * engine exists yet.
     */
    private val spoken get() = ShadowTextToSpeech.getLastTextToSpeechInstance()?.let { shadowOf(it).spokenTextList }.orEmpty()
    private val bartonSprings = PlaceResult("p-barton-springs", "Barton Springs Park", "2100 Barton Springs Rd", LatLng(30.264, -97.7713))

    @Before
    fun showMapWithTheServiceBound() {
        server.ttsBudgetChars = 0 // the device's speech, so that what is said can be read back
        feedLocation(30.2735, -97.7405)
        service = Robolectric.buildService(NavigationService::class.java).create()
        // Robolectric's bindService has no real service to reach, so this hands the app the binder
        // of the service created above; the map and the test then share one service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, NavigationService::class.java), service.get().onBind(null))
        compose.setContent {
            vm = hiltViewModel()
            voice = hiltViewModel()
            // The window is kept so the test can check FLAG_KEEP_SCREEN_ON during and after the
            // trip.
            window = (LocalView.current.context as Activity).window
            RouteMapScreen(vm, {}, {})
        }
        compose.waitUntil(10_000) { vm.uiState.value.userLocation != null }
        // Reports the speech engine as ready, as the device would once the engine has started.
        shadowOf(app.ttsManager.textToSpeech).onInitListener.onInit(TextToSpeech.SUCCESS)
    }

    /** Lets time pass (the fake clock runs the view model's and the service's delays) until [condition]. */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(15_000) {
        // Each poll moves 100 ms of fake time, within a 15 s wall-clock limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        compose.onAllNodesWithText("Where to?").fetchSemanticsNodes()
        condition()
    }

    private fun waitForText(text: String) = waitFor { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /** Picks [place], taps Start on the route card and lets the service take the intent the map sent. */
    private fun startTrip(place: PlaceResult, button: String = "Start"): Route {
        compose.runOnIdle { vm.selectPlace(place) }
        waitForText(button)
        compose.onNodeWithText(button).performClick()
        // With a button other than Start, such as Avoid Tolls or Take Toll Route, the choice on
        // the toll card is made first, and Start is tapped once the route card shows it.
        if (button != "Start") {
            waitForText("Start")
            compose.onNodeWithText("Start").performClick()
        }
        // Robolectric does not deliver startService calls, so the intent is taken from the app's
        // queue and run in the service as start id 1.
        val start = shadowOf(app).nextStartedService
        assertEquals(NavigationService.ACTION_START, start.action)
        service.withIntent(start).startCommand(0, 1)
        waitFor { vm.uiState.value.isNavigating && vm.uiState.value.navState != null }
        return vm.uiState.value.selectedRoute!!
    }

    /**
     * One second of fake time passes before each fix, so successive fixes are spaced like real GPS
     * updates.
     */
    private fun drive(point: LatLng) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        feedLocation(point.latitude, point.longitude)
        compose.waitForIdle()
    }

    @Test
    fun tripRunsWithGuidanceRerouteAndArrivalAndIsLogged() {
        val route = startTrip(bartonSprings)
        // Starting the trip made the service run in the foreground and made the window keep the
        // screen on.
        assertNotNull(shadowOf(service.get()).lastForegroundNotification)
        assertTrue(window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        waitFor { spoken.isNotEmpty() } // the trip start

        // Driving through every point of the first step must bring the announcement of the second
        // step.
        for (point in route.steps.first().polylinePoints) drive(point)
        waitFor { spoken.any { route.steps[1].instruction in it } }

        // Three fixes in a row away from the route make the app reroute.
        repeat(3) { drive(LatLng(30.30, -97.70)) }
        waitFor { "Rerouting." in spoken }

        val before = spoken.size
        // The end of the active route's last step counts as arrival; after the reroute, the active
        // route is the new one.
        drive(vm.uiState.value.navState!!.activeRoute.steps.last().endLatLng)
        waitFor { shadowOf(service.get()).isStoppedBySelf }
        assertTrue(spoken.size > before)
        assertFalse(vm.uiState.value.isNavigating)
        assertFalse(window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)

        // The trip log in the app's external files directory must hold one tag for each event.
        val log = File(app.getExternalFilesDir(null), "raltadex_nav.log").readText()
        listOf("[START]", "[STEP]", "[OFF_ROUTE]", "[REROUTE]", "[ARRIVE]", "[STOP]").forEach { assertTrue(it, it in log) }
    }

    @Test
    fun endFromTheMapStopsTheService() {
        startTrip(bartonSprings)
        compose.onNodeWithText("End").performClick()
        // Skips any queued start intents to reach the one that End sent; it must be the stop
        // action, delivered as start id 2.
        val stop = generateSequence { shadowOf(app).nextStartedService }.first { it.action != NavigationService.ACTION_START }
        assertEquals(NavigationService.ACTION_STOP, stop.action)
        service.withIntent(stop).startCommand(0, 2)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        waitForText("Where to?")
        assertFalse(vm.uiState.value.isNavigating)
    }

    @Test
    fun tollAlternativeWhileNavigatingIsAppliedOrDismissedAndAvoidTollsReroutes() {
        // A new fix far north of the earlier one; the wait confirms the UI state has moved to it
        // before the trip starts.
        feedLocation(30.64, -97.68)
        waitFor { vm.uiState.value.userLocation?.latitude == 30.64 }
        // Taking Avoid Tolls on the card leaves the toll-free route selected.
        startTrip(PlaceResult("p-mission-plaza", "Old Mission Plaza", "300 Alamo Plaza", LatLng(29.426, -98.4861)), "Avoid Tolls")
        assertFalse(vm.uiState.value.selectedRoute!!.hasTolls)

        // Still avoiding tolls since the free route was chosen: allowing them takes the faster toll
        // route, and avoiding them again takes the toll-free one, each handed to the service.
        compose.onNodeWithText("Allow Tolls").performClick()
        // Each of these waits needs the toggle's reroute to be finished and passingRoute to be on
        // the expected side.
        waitFor { !vm.uiState.value.isReroutingTolls && vm.uiState.value.passingRoute?.hasTolls == true }
        compose.onNodeWithText("Avoid Tolls").performClick()
        waitFor { !vm.uiState.value.isReroutingTolls && vm.uiState.value.passingRoute?.hasTolls == false }
        // The service's active route must follow the last choice.
        waitFor { service.get().navigationStateFlow.value?.activeRoute?.hasTolls == false }

        compose.onNodeWithText("Toll Route?").performClick()
        waitForText("Toll Route Available")
        compose.onNodeWithText("Dismiss").performClick()
        // Dismiss clears the in-trip toll analysis.
        waitFor { vm.uiState.value.inNavTollAnalysis == null }

        compose.onNodeWithText("Toll Route?").performClick()
        waitForText("Switch to Toll Route")
        compose.onNodeWithText("Switch to Toll Route", substring = true).performClick()
        // Switching must reach both the map's selected route and the service's active route.
        waitFor { vm.uiState.value.selectedRoute!!.hasTolls && service.get().navigationStateFlow.value?.activeRoute?.hasTolls == true }

        // The trip goes on with the toll route's price, which the assistant answers from.
        waitFor { spoken.any { "The toll comes to" in it } }
        type("is there a toll on this road")
        waitFor { spoken.any { it.startsWith("Toll on this route runs") } }
    }

    /** Navigates the toll route to San Antonio, types "find gas" and waits until the found places are spoken. */
    private fun findGasWhileNavigating(): Pair<Route, List<POI>> {
        feedLocation(30.64, -97.68)
        waitFor { vm.uiState.value.userLocation?.latitude == 30.64 }
        val route = startTrip(PlaceResult("p-mission-plaza", "Old Mission Plaza", "300 Alamo Plaza", LatLng(29.426, -98.4861)), "Take Toll Route")
        type("find gas")
        // selectedPoi is set once the search has results; its ranked list holds the places to be
        // spoken.
        waitFor { voice.selectedPoi.value != null }
        val found = voice.selectedPoi.value!!.rankedPOIs
        waitFor { spoken.any { found.first().name in it } }
        return route to found
    }

    private fun type(words: String) {
        // Opens the text field only when none is shown, so type can be called again during a trip.
        if (compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty()) compose.onNodeWithContentDescription("Text input").performClick()
        compose.onNode(hasSetTextAction()).performTextInput(words)
        compose.onNode(hasSetTextAction()).performImeAction()
    }

    /** The route the map and the service take once [found] is picked: one passing it. */
    private fun assertRoutedVia(route: Route, found: POI) {
        // The pick must replace the original route and finish loading before the new route is
        // checked.
        waitFor { vm.uiState.value.selectedRoute != route && !vm.uiState.value.isLoadingRoute }
        val viaStation = vm.uiState.value.selectedRoute!!
        // Some point of the new route must lie within 2 km of the picked place.
        assertTrue(viaStation.polylinePoints.any { CorridorPoiRepository.distanceMeters(it, found.latLng) < 2_000 })
        // The service must carry the same route as the map.
        waitFor { service.get().navigationStateFlow.value?.activeRoute == viaStation }
    }

    @Test
    fun findGasWhileNavigatingSpeaksThePlacesAndThePickBecomesAWaypoint() {
        val (route, found) = findGasWhileNavigating()
        // A spoken-style ordinal picks the first found place.
        type("the first one")
        assertRoutedVia(route, found.first())
    }

    @Test
    fun aFoundPlaceTappedInTheOverlayListBecomesTheWaypoint() {
        val (route, found) = findGasWhileNavigating()
        compose.onNodeWithText("2. ${found[1].name}").performClick()
        // Tapping an entry in the list closes the found-places selection at once.
        assertEquals(null, voice.selectedPoi.value)
        assertRoutedVia(route, found[1])
    }
}
