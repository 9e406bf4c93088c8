package com.raltadex.app

import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import app.billing.BillingRepository
import billing.BillingStateListener
import common.SplashCondition
import content.ContentDefaults
import di.ComponentDefaults
import app.di.ComponentHostActivity
import edge.BarStyle
import edge.BarStyleDefaults
import edge.EdgeToEdgeApi28
import edge.EdgeToEdgeApi29
import edge.EdgeToEdgeApi30
import edge.EdgeToEdgeBase
import edge.ScrimColors
import javax.inject.Inject
import splash.SplashScreenController
import splash.SplashScreenControllerApi31
import ui.ComposeHostView
import viewowners.ComposeSetters
import viewtree.BookmarkItemHelper

class MainActivity : ComponentHostActivity() {

    @Inject lateinit var billingManager: BillingRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        val sdkInt = Build.VERSION.SDK_INT
        // API 31 and later get their own controller; older releases use the fallback one.
        val splashScreen = if (sdkInt >= 31)
            SplashScreenControllerApi31(this) else SplashScreenController(this)
        // Installed before super.onCreate so the splash is in place before the activity's theme
        // and content are set up.
        splashScreen.install()
        super.onCreate(savedInstanceState)

        // Each activity instance opens its own billing connection here and closes it in onDestroy.
        billingManager.billingClient.startConnection(BillingStateListener(billingManager))
        // The splash stays on screen while this condition holds.
        splashScreen.setKeepOnScreenCondition(SplashCondition(13))

        // Edge-to-edge: transparent status bar, scrim-colored navigation bar
        val isDarkMode = BarStyleDefaults.isDarkMode
        // Zero colours leave the status bar fully transparent in both light and dark mode.
        val statusBarStyle = BarStyle(0, 0, isDarkMode)
        val navigationBarStyle = BarStyle(ScrimColors.light, ScrimColors.dark, isDarkMode)
        val decorView = window.decorView
        val statusBarIsDark = isDarkMode(decorView.resources)
        val navigationBarIsDark = isDarkMode(decorView.resources)
        // Checked from the highest API level down, so the most specific implementation wins.
        val edgeToEdge: EdgeToEdgeBase = when {
            sdkInt >= 30 -> EdgeToEdgeApi30()
            sdkInt >= 29 -> EdgeToEdgeApi29()
            sdkInt >= 28 -> EdgeToEdgeApi28()
            else -> EdgeToEdgeBase()
        }
        edgeToEdge.setUp(statusBarStyle, navigationBarStyle, window, decorView, statusBarIsDark, navigationBarIsDark)
        edgeToEdge.adjustLayout(window)

        val content = ComponentDefaults.IconHolder

        // Reuse an existing compose host if one is already installed as the content view.
        val existingComposeView = window.decorView
            .findViewById<ViewGroup>(android.R.id.content)
            .getChildAt(0) as? ComposeHostView
        if (existingComposeView != null) {
            existingComposeView.setParentCompositionContext(null)
            existingComposeView.setContent(content)
        } else {
            val composeView = ComposeHostView(this)
            composeView.setParentCompositionContext(null)
            composeView.setContent(content)
            val rootView = window.decorView
            // Owners are set only when absent, so any already attached to the decor view are kept.
            // They go in before setContentView so they are present when the compose view attaches.
            if (BookmarkItemHelper.getOwner(rootView) == null) {
                BookmarkItemHelper.setOwner(rootView, this)
            }
            if (ComposeSetters.getStoreOwner(rootView) == null) {
                ComposeSetters.setStoreOwner(rootView, this)
            }
            if (ComposeSetters.getRegistryOwner(rootView) == null) {
                ComposeSetters.setRegistryOwner(rootView, this)
            }
            setContentView(composeView, ContentDefaults.layoutParams)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Close the billing client connection.
        billingManager.billingClient.endConnection()
    }
}
