package app.nav.assistant

import app.navigation.ui2.NavigationUiUtils

/** General query text. */
data class GeneralQuery(val text: String) : NavigationUiUtils()
