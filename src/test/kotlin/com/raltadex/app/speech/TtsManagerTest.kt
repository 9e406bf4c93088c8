/*
 * Checks the app's speech manager in two modes. Normally a sentence is sent to the test server for
 * synthesis and played through MediaPlayer. Once the server's character budget is spent, speech
 * falls back to the device's TextToSpeech, with the text rewritten for speaking. Robolectric
 * shadows stand in for both outputs: what was spoken is read from the last TextToSpeech instance,
 * and what was played from the shadow players created. Each test first fires the device engine's
 * init callback with SUCCESS so that the fallback has a ready engine.
 */
package com.raltadex.app.speech

import android.speech.tts.TextToSpeech
import androidx.test.core.app.ApplicationProvider
import com.raltadex.app.TestServer
import com.raltadex.app.idleUntil
import di.BaseApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TtsManagerTest {
    /**
     * Points the app at the test server while the test instance is built, and keeps a handle so
     * tests can read and set its character counters.
     */
    private val server = TestServer.pointApp()
    private val tts get() = ApplicationProvider.getApplicationContext<BaseApplication>().ttsManager
    private val deviceSpoken get() = ShadowTextToSpeech.getLastTextToSpeechInstance()?.let { shadowOf(it).spokenTextList }.orEmpty()

    @Before
    fun deviceSpeechIsReady() {
        // The device's speech engine reports that it is ready.
        shadowOf(tts.textToSpeech).onInitListener.onInit(TextToSpeech.SUCCESS)
    }

    @Test
    fun sentenceIsSynthesizedByTheServerAndPlayed() {
        val players = mutableListOf<ShadowMediaPlayer>()
        // Every media player reports a 300 ms clip, so playback can run to completion on the
        // shadow clock.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(300, 0) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }

        tts.enqueue("Turn left onto Main Street", flush = false)
        idleUntil { players.any { it.state == ShadowMediaPlayer.State.PLAYBACK_COMPLETED || it.state == ShadowMediaPlayer.State.END } }

        // The server must have charged exactly the sentence's character count.
        assertEquals("Turn left onto Main Street".length, server.ttsSpentChars)
        assertFalse(tts.speakingFlow.value)
        assertEquals(emptyList<String>(), deviceSpoken)
    }

    @Test
    fun spentQuotaFallsBackToDeviceSpeechWithExpandedText() {
        // A budget of zero makes the server refuse synthesis, so speech falls back to the device.
        server.ttsBudgetChars = 0
        tts.enqueue("In 0.25 mi take Exit 12B toward I-35 S, toll \$8.50", flush = false)
        idleUntil { deviceSpoken.isNotEmpty() }

        // A worked example of the rewrite: 0.25 mi becomes 0.3 miles, Exit 12B becomes Exit twelve
        // Bravo, I-35 S becomes Interstate 35 South and $8.50 becomes 8 dollars and 50 cents.
        assertEquals("In 0.3 miles take Exit twelve Bravo toward Interstate 35 South, toll 8 dollars and 50 cents", deviceSpoken.single())
        assertEquals("Voice quota reached — using device TTS", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun entriesOlderThanTheCutoffAreNotSpoken() {
        server.ttsBudgetChars = 0
        tts.enqueue("first", flush = false)
        tts.enqueue("second", flush = false)
        // flush = true drops the queued first and second entries, so only third and the later
        // fourth are spoken, in that order.
        tts.enqueue("third", flush = true)
        tts.enqueue("fourth", flush = false)
        idleUntil { deviceSpoken.size >= 2 }

        assertEquals(listOf("third", "fourth"), deviceSpoken)
    }
}
