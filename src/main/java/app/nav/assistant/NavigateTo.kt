package app.nav.assistant

import app.navigation.ui2.NavigationUiUtils

/** Navigate-to query: destination string. */
data class NavigateTo(val destination: String) : NavigationUiUtils()
