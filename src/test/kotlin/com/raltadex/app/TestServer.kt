package com.raltadex.app

import di.ServiceSettings
import stubs.server.ReplacementServer

/** The replacement server, started once per test JVM; [pointApp] aims the app's settings at it. */
object TestServer {
    val server: ReplacementServer by lazy { ReplacementServer().start() }

    fun pointApp(): ReplacementServer {
        ServiceSettings.pointAllAt(server.baseUrl)
        return server
    }
}

/** Runs the main looper (Robolectric's paused mode) until [condition] holds, for up to 10 s. */
fun idleUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in 10 s" }
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
        Thread.sleep(10)
    }
}
