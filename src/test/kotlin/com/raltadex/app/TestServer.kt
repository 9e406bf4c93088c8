/*
 * Shares one replacement server across the test classes and adds two device helpers: idleUntil,
 * which drives Robolectric's main looper against a wall-clock deadline, and feedLocation, which
 * supplies GPS fixes in place of the location hardware.
 */
package com.raltadex.app

import di.ServiceSettings
import stubs.server.ReplacementServer

/** The replacement server, started once per test JVM; [pointApp] aims the app's settings at it and resets its quota. */
object TestServer {
    val server: ReplacementServer by lazy { ReplacementServer().start() }

    fun pointApp(): ReplacementServer {
        ServiceSettings.pointAllAt(server.baseUrl)
        // Each call resets the speech quota, so a test starts with 0 characters spent of a
        // 2000-character budget, whatever earlier tests used.
        server.ttsSpentChars = 0
        server.ttsBudgetChars = 2000
        return server
    }
}

/** Runs the main looper (Robolectric's paused mode) until [condition] holds, for up to 10 s. */
fun idleUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        // Fails with IllegalStateException once 10 s of wall time have passed.
        check(System.currentTimeMillis() < end) { "condition not met in 10 s" }
        // Each round advances the paused looper by 50 ms of fake time, then sleeps 10 ms of real
        // time so background threads can post their results.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
        Thread.sleep(10)
    }
}

/** Grants the location permission and feeds one GPS fix, as the device would. */
fun feedLocation(lat: Double, lng: Double) {
    val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>()
    org.robolectric.Shadows.shadowOf(app).grantPermissions(
        android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION
    )
    val manager = org.robolectric.Shadows.shadowOf(app.getSystemService(android.content.Context.LOCATION_SERVICE) as android.location.LocationManager)
    manager.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true)
    manager.simulateLocation(android.location.Location(android.location.LocationManager.GPS_PROVIDER).apply {
        latitude = lat; longitude = lng; time = System.currentTimeMillis(); elapsedRealtimeNanos = android.os.SystemClock.elapsedRealtimeNanos()
    })
}
