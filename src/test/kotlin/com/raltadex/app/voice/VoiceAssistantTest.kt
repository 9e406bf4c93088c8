/*
 * Tests the voice assistant end to end on Robolectric. Spoken or typed commands enter through
 * NavigationOverlay or VoiceViewModel.processCommand, the parser reads their intent, and replies
 * come out as device speech read back from the shadow TextToSpeech. Before each test the server's
 * voice budget is set to zero so speech uses the device engine, whose init is reported as
 * successful, and a recognition service is registered so a SpeechRecognizer can be created. The
 * view model comes from the app's factory in its own ViewModelStore and is created lazily, so
 * tests that build no overlay still get one. navigating() fetches the toll route and places the
 * user at its first point.
 */
package com.raltadex.app.voice

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import android.speech.tts.TextToSpeech
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ApplicationProvider
import app.nav.assistant.StopNavigationQuery
import app.nav.assistant.FindPoiQuery
import app.nav.assistant.GeneralQuery
import app.nav.assistant.NavigateToQuery
import app.nav.assistant.RouteQueryParser
import app.nav.assistant.TollOptionsQuery
import app.nav.assistant.TollRouteSwitchQuery
import app.lambdas.MultiLambda
import app.navigation.ui2.NavigationOverlay
import app.speech.NavLogger
import app.speech.TtsManager
import app.voice.VoiceState
import app.voice.VoiceViewModel
import com.google.android.gms.maps.model.LatLng
import com.raltadex.app.TestServer
import com.raltadex.app.domain.model.NavigationState
import com.raltadex.app.domain.model.POI
import com.raltadex.app.domain.model.PlaceResult
import com.raltadex.app.idleUntil
import di.BaseApplication
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(RobolectricTestRunner::class)
class VoiceAssistantTest {
    /** The compose rule's host activity, which the merged test manifest lacks. */
    @get:Rule(order = 0) val host = object : ExternalResource() {
        override fun before() {
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }
    }
    @get:Rule(order = 1) val compose = createComposeRule()
    private val server = TestServer.pointApp()
    private val app get() = ApplicationProvider.getApplicationContext<BaseApplication>()
    /**
     * A fresh ViewModelStore for each test instance, so no view-model state carries over between
     * tests.
     */
    private val vm by lazy { ViewModelProvider(ViewModelStore(), app.viewModelFactory)[VoiceViewModel::class.java] }
    /**
     * Stays empty until a TextToSpeech instance exists.
     */
    private val spoken get() = ShadowTextToSpeech.getLastTextToSpeechInstance()?.let { shadowOf(it).spokenTextList }.orEmpty()

    @Before
    fun deviceSpeechAndARecognizer() {
        // Device speech (the server's voice quota is spent), so the spoken text can be read back.
        server.ttsBudgetChars = 0
        // Reports the device engine as ready, the same step TtsManagerTest takes.
        shadowOf(app.ttsManager.textToSpeech).onInitListener.onInit(TextToSpeech.SUCCESS)
        // Registers a recognition service for the recognizer intent, so the package manager can
        // resolve one when the overlay starts listening.
        val recognizer = ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = "speech.service"; name = "Recognizer" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(RecognitionService.SERVICE_INTERFACE), recognizer)
    }

    /** Mission Plaza from Georgetown by the toll road, driven from its start. */
    private fun navigating(): NavigationState = runBlocking {
        val route = app.routeRepository.getRoutes("30.64,-97.68", "29.426,-98.4861", avoidTolls = false).getOrThrow().first()
        // Places the user at the first polyline point, which is the route's start.
        NavigationState(route, userLocation = route.polylinePoints.first())
    }

    /**
     * location defaults to the state's user location, and the route passed is the state's active
     * route; the unnamed callbacks do nothing.
     */
    private fun overlay(state: NavigationState? = null, location: LatLng? = state?.userLocation, onNavigateTo: (PlaceResult) -> Unit = {}) =
        compose.setContent { NavigationOverlay(state, location, state?.activeRoute, onNavigateTo, {}, {}, {}, {}, {}, viewModel = vm) }

    /**
     * Settles compose work before each check, because results arrive through both coroutines and
     * recomposition.
     */
    private fun waitFor(condition: () -> Boolean) = idleUntil { compose.waitForIdle(); condition() }

    private fun speak(words: String) {
        compose.onNodeWithContentDescription("Start voice input").performClick()
        compose.waitForIdle()
        val results = Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(words)) }
        // Hands the words to the recognizer's results callback as its single match, the way a
        // recognition service would.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results)
    }

    private fun type(words: String) {
        compose.onNodeWithContentDescription("Text input").performClick()
        compose.onNode(hasSetTextAction()).performTextInput(words)
        // The IME action submits the typed text.
        compose.onNode(hasSetTextAction()).performImeAction()
    }

    @Test
    fun spokenNavigateToRoutesToThePlace() {
        var destination: PlaceResult? = null
        // There is no navigation state, only a location, so the command is handled before any
        // route exists.
        overlay(location = LatLng(30.27, -97.74)) { destination = it }
        speak("navigate to Barton Springs Park")
        waitFor { destination != null }

        assertEquals("Barton Springs Park", destination!!.name)
        assertEquals(LatLng(30.264, -97.7713), destination!!.latLng)
        // After the place is handed on, the assistant returns to Idle.
        assertEquals(VoiceState.Idle, vm.uiStateFlow.value)
    }

    @Test
    fun theMapOverlaysCloseClearsTheFoundPlacesAndTheLogFileIsNavLoggers() {
        val state = navigating()
        // Of the five callbacks, none matters here; the test only waits for the view model to set
        // a selected POI.
        vm.processCommand("find gas", state, state.userLocation, state.activeRoute, {}, {}, {}, {}, {})
        waitFor { vm.selectedPoi.value != null }
        (MultiLambda(vm, 12) as () -> Unit)() // RouteMapScreen's onClose
        assertEquals(null, vm.selectedPoi.value)
        // The log file must be raltadex_nav.log in the app's external files directory.
        assertEquals(File(app.getExternalFilesDir(null), "raltadex_nav.log"), MultiLambda(NavLogger(app), 13)())
    }

    @Test
    fun findGasWhileNavigatingSpeaksRankedPlacesAndAPickBecomesAWaypoint() {
        val state = navigating()
        val waypoints = mutableListOf<POI>()
        // The third callback receives a chosen POI as a waypoint; every command reuses the same
        // state and location.
        fun say(words: String) = vm.processCommand(words, state, state.userLocation, state.activeRoute, {}, {}, { waypoints += it }, {}, {})

        say("find gas")
        waitFor { spoken.isNotEmpty() }
        val found = vm.selectedPoi.value!!
        assertTrue(found.rankedPOIs.all { "gas_station" in it.types })
        // The narration must begin with the top-ranked place's name, and the spoken text must
        // equal that narration after TtsManager.normalize.
        assertTrue(found.claudeNarration.startsWith(found.rankedPOIs.first().name))
        assertEquals(TtsManager.normalize(found.claudeNarration), spoken.single())

        // Referring to the first listed place adds it as a waypoint, clears the selection and
        // speaks a second line that names it.
        say("the first one")
        waitFor { spoken.size == 2 }
        assertEquals(listOf(found.rankedPOIs.first()), waypoints)
        assertEquals(null, vm.selectedPoi.value)
        assertTrue(spoken[1], TtsManager.normalize(found.rankedPOIs.first().name) in spoken[1])
    }

    @Test
    fun typedQuestionGetsTheReplySpoken() {
        overlay(navigating())
        type("how long until we get there")
        waitFor { spoken.isNotEmpty() }

        // The reply must name the destination place.
        assertTrue(spoken.single(), spoken.single().startsWith("We're on course for Old Mission Plaza"))
        // Sending the command clears the input field.
        assertEquals("", vm.inputText.value)
        // One exchange leaves exactly one user turn and one assistant turn in the history.
        assertEquals(listOf("user", "assistant"), app.navigationAssistant.conversationHistory.map { it.role })
    }

    @Test
    fun recognitionErrorShowsTheErrorStateAndClears() {
        overlay()
        compose.onNodeWithContentDescription("Start voice input").performClick()
        compose.waitForIdle()
        // ERROR_NO_MATCH is shown to the user as No speech detected.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH)
        compose.onNodeWithText("No speech detected").assertExists()

        // The error state clears by itself back to Idle, and the message disappears with it.
        waitFor { vm.uiStateFlow.value == VoiceState.Idle }
        compose.onNodeWithText("No speech detected").assertDoesNotExist()
    }

    @Test
    fun blankTypedCommandIsNotSent() {
        overlay(navigating())
        type("   ")
        compose.waitForIdle()

        assertEquals(VoiceState.Idle, vm.uiStateFlow.value)
        // A blank command stays in the field and adds nothing to the history.
        assertEquals("   ", vm.inputText.value)
        assertEquals(emptyList<Any>(), app.navigationAssistant.conversationHistory)
    }

    @Test
    fun emergencyButtonSpeaksTheLocationForADispatcher() {
        overlay(location = LatLng(30.27, -97.74))
        compose.onNodeWithContentDescription("Speak my location for an emergency call").performClick()
        waitFor { spoken.isNotEmpty() }

        // The spoken text gives the coordinates exactly as they were passed to the overlay.
        assertEquals("Located at GPS coordinates 30.27, -97.74.", spoken.single())
    }

    @Test
    fun parserReadsEachIntent() {
        val parser = RouteQueryParser()
        // Different phrasings map to the same query type, and the target text after the phrase is
        // kept as typed.
        assertEquals(NavigateToQuery("the park"), parser.parse("how do i get to the park"))
        assertEquals(NavigateToQuery("Barton Springs Park"), parser.parse("take me to Barton Springs Park"))
        assertEquals(FindPoiQuery("gas", "gas_station"), parser.parse("find gas"))
        // Words map to place types, gas to gas_station and coffee to cafe, while an adjective
        // stays in the query text.
        assertEquals(FindPoiQuery("coffee", "cafe"), parser.parse("is there a coffee on my route"))
        assertEquals(FindPoiQuery("great coffee", "cafe"), parser.parse("find great coffee"))
        assertEquals(TollRouteSwitchQuery, parser.parse("switch to the toll route"))
        assertEquals(TollOptionsQuery, parser.parse("how much is the toll"))
        assertEquals(StopNavigationQuery, parser.parse("stop navigation"))
        // Anything that matches no intent falls through to GeneralQuery with its text unchanged.
        assertEquals(GeneralQuery("what's the weather like"), parser.parse("what's the weather like"))
        assertEquals(GeneralQuery("where am I"), parser.parse("where am I"))
    }
}
