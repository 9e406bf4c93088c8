/*
 * Runs the app end to end so it can be looked at. The remote settings are aimed at the replacement
 * server first, then location permissions and a GPS fix are granted and the activity is launched.
 * Once the UI settles, the semantics tree is printed and the window is drawn to a file.
 */
package com.raltadex.app

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import androidx.core.view.drawToBitmap
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): launches MainActivity under Robolectric with the replacement server
 * running and a location fed, lets it settle, prints what the screen shows and saves a screenshot
 * to target/screenshot.png. Run with `tools/build.sh test -Dtest=StartApp -Dtest.quiet=false`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        // This must come before the launch, since the app's clients read ServiceSettings only when
        // they are first built.
        val server = TestServer.pointApp()
        println("Replacement server on ${server.baseUrl}")
        val app = ApplicationProvider.getApplicationContext<RaltadexApplication>()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locations = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 30.2672; longitude = -97.7431; time = System.currentTimeMillis()
        })
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.waitForIdle()
            // A real sleep between two idle waits gives background work time to finish and post
            // its UI changes before the dump.
            Thread.sleep(1500)
            compose.waitForIdle()
            // The unmerged tree lists every node rather than only the merged semantics, so nested
            // texts show separately.
            println(compose.onRoot(useUnmergedTree = true).printToString())
            // The path is relative, so it resolves against the working directory of the test run.
            val shot = File("target/screenshot.png")
            scenario.onActivity { activity ->
                shot.outputStream().use { activity.window.decorView.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            println("Screenshot saved to ${shot.absolutePath}")
        }
    }
}
