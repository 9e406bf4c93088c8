/*
 * Sets up the activity: holds the splash screen while a SplashCondition allows, opens a billing
 * connection that onDestroy closes, draws behind the system bars and shows the app's Compose
 * content in a ComposeView. The suppression at the top lets the code use library members that are
 * not public, such as the default navigation-bar scrim colours.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.raltadex.app

import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.view.ViewGroup
import androidx.activity.DefaultDarkScrim
import androidx.activity.DefaultLightScrim
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.findViewTreeViewModelStoreOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeViewModelStoreOwner
import androidx.savedstate.findViewTreeSavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import app.billing.BillingRepository
import billing.BillingStateListener
import common.SplashCondition
import di.ComponentDefaults
import app.di.ComponentHostActivity
import javax.inject.Inject
import androidx.compose.ui.platform.ComposeView

class MainActivity : ComponentHostActivity() {

    @Inject lateinit var billingRepository: BillingRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        // installSplashScreen has to run before super.onCreate so the splash theme is applied
        // before the activity draws.
        val splashScreen = installSplashScreen()
        super.onCreate(savedInstanceState)

        // This runs on every creation, including recreation after a configuration change. The
        // matching endConnection in onDestroy keeps one open connection per activity instance.
        billingRepository.billingClient.startConnection(BillingStateListener(billingRepository))
        splashScreen.setKeepOnScreenCondition(SplashCondition(13))

        // Edge-to-edge: transparent status bar, scrim-colored navigation bar
        val isDarkMode = { res: Resources -> (res.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES }
        // Passing 0 for both scrims means the status bar gets no tint in light or dark mode.
        // isDarkMode compares only the night bits of uiMode, so other mode bits never change its
        // answer.
        val statusBarStyle = SystemBarStyle.auto(0, 0, isDarkMode)
        val navigationBarStyle = SystemBarStyle.auto(DefaultLightScrim, DefaultDarkScrim, isDarkMode)
        enableEdgeToEdge(statusBarStyle, navigationBarStyle)

        val content = ComponentDefaults.AppContent

        // Reuse an existing compose host if one is already installed as the content view.
        val existingComposeView = window.decorView
            .findViewById<ViewGroup>(android.R.id.content)
            ?.getChildAt(0) as? ComposeView
        // Reusing the host keeps one ComposeView under android.R.id.content, and setContent
        // replaces whatever it showed before.
        if (existingComposeView != null) {
            existingComposeView.setParentCompositionContext(null)
            existingComposeView.setContent(content)
        } else {
            val composeView = ComposeView(this)
            composeView.setParentCompositionContext(null)
            composeView.setContent(content)
            val rootView = window.decorView
            // When attached, ComposeView looks up lifecycle, ViewModelStore and saved-state owners
            // on its ancestors and throws if one is missing. So they are set on the decor view
            // before setContentView, and owners already present are kept.
            if (rootView.findViewTreeLifecycleOwner() == null) {
                rootView.setViewTreeLifecycleOwner(this)
            }
            if (rootView.findViewTreeViewModelStoreOwner() == null) {
                rootView.setViewTreeViewModelStoreOwner(this)
            }
            if (rootView.findViewTreeSavedStateRegistryOwner() == null) {
                rootView.setViewTreeSavedStateRegistryOwner(this)
            }
            setContentView(composeView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Close the billing client connection.
        billingRepository.billingClient.endConnection()
    }
}
