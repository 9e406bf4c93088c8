package app.nav.assistant

/** General query text. */
data class GeneralQuery(val text: String) : RouteQuery()
