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
