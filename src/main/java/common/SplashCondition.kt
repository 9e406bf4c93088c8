/*
 * Answers the splash screen's keep-on-screen check with false every time, so nothing holds it past
 * its first frame.
 */
package common

import androidx.core.splashscreen.SplashScreen

/** Keeps the splash screen only until the first frame: the app's screens load their own data. */
class SplashCondition(private val kind: Int) : SplashScreen.KeepOnScreenCondition {
    override fun shouldKeepOnScreen() = false
}
