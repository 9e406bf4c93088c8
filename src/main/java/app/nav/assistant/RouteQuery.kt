package app.nav.assistant

/** What a voice or typed query asks for, as [RouteQueryParser.parse] reads it. */
sealed class RouteQuery

/** Driver asked to stop navigating (stopPatterns). */
object StopNavigationQuery : RouteQuery()

/** Driver asked about the toll options (tollPatterns). */
object TollOptionsQuery : RouteQuery()

/** Driver asked to switch onto the toll route (tollRoutePatterns). */
object TollRouteSwitchQuery : RouteQuery()
