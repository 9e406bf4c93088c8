package app.nav.assistant

/** Navigate-to query: destination string. */
data class NavigateToQuery(val destination: String) : RouteQuery()
