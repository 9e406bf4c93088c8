package app.nav.assistant

/** Driver asked to find nearby places or stops. */
data class FindPoiQuery(val query: String, val placesType: String?) : RouteQuery()
