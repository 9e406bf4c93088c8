/*
 * Changes settings on RouteSettingsScreen and checks that each change reaches the stored
 * preferences row that the routing code loads. Sliders are driven by index in screen order through
 * the SetProgress semantics action, and toggles are clicked by their text; each control is
 * scrolled into view first. Saves happen asynchronously, so each step waits with idleUntil until
 * stored() shows the change before the next step runs. stored() falls back to a default
 * UserPreferences when no row exists, so the final equality checks compare against the defaults
 * plus only the fields that were changed.
 */
package com.raltadex.app.settings

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ApplicationProvider
import app.data.prefs.UserPreferences
import app.navigation.ui3.RouteSettingsScreen
import com.raltadex.app.idleUntil
import di.BaseApplication
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    @get:Rule
    val compose = createComposeRule()
    private val app get() = ApplicationProvider.getApplicationContext<BaseApplication>()
    /**
     * A getter, so each call reads the DAO from the current test's application.
     */
    private val prefsDao get() = app.database.preferenceDao()

    /** What the routing code reads (RouteAndTollFetch and InNavTollRouteFetch call the same load()). */
    private fun stored() = runBlocking { prefsDao.load() } ?: UserPreferences()

    /**
     * The tests use index 0 as the toll-rate slider, 1 as the maximum toll and 2 as fuel economy;
     * progress is in each slider's own value range.
     */
    private fun slider(index: Int, progress: Float) = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))[index]
        .performScrollTo().performSemanticsAction(SemanticsActions.SetProgress) { it(progress) }

    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    /**
     * Each test starts with the screen already shown.
     */
    @Before
    fun showScreen() = compose.setContent { RouteSettingsScreen(onBack = {}) }

    @Test
    fun tollSettingsAndVoiceAreSavedAndReadByRouting() {
        // 7/11 of the slider is $2.00 per minute.
        slider(0, 7f / 11)
        idleUntil { stored().tollRateDollars == 2.0 }
        click("Toll tag")
        idleUntil { stored().useTollTag }
        click("Always avoid tolls")
        idleUntil { stored().avoidanceMode == "ALWAYS_AVOID" }
        click("Rachel, female")
        idleUntil { stored().voiceId == "21m00Tcm4TlvDq8N1wrL" }

        assertEquals(UserPreferences(avoidanceMode = "ALWAYS_AVOID", tollRateDollars = 2.0, useTollTag = true, voiceId = "21m00Tcm4TlvDq8N1wrL"), stored())
        // The voice choice must also reach the running speech manager, not only storage.
        assertEquals("21m00Tcm4TlvDq8N1wrL", app.ttsManager.voiceId)
        compose.onNodeWithText("Value of a minute saved: \$2.00").assertExists()
    }

    @Test
    fun maxTollFuelAndNarrationAreSaved() {
        // Setting 12 gives a maximum toll of 12 dollars and setting 31 gives 31 miles per gallon,
        // as the assertion below shows.
        slider(1, 12f)
        slider(2, 31f)
        // Clicking Cultural tidbits turns them off from their default, and clicking Conversational
        // sets verbosity to 3.
        click("Cultural tidbits")
        click("Conversational")
        idleUntil { stored().verbosity == 3 }
        assertEquals(UserPreferences(maxTollCost = 12.0, mpg = 31.0, tidbitsEnabled = false, verbosity = 3), stored())

        // A max toll of zero means no limit.
        slider(1, 0f)
        // A zero setting is stored as null, not as 0.0.
        idleUntil { stored().maxTollCost == null }
        compose.onNodeWithText("Max toll per trip: no limit").assertExists()
    }
}
