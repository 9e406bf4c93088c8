package app.nav.assistant

import app.navigation.ui2.NavigationUiUtils

/** Driver asked to find nearby places or stops. */
data class FindPOI(val query: String, val placesType: String?) : NavigationUiUtils()
