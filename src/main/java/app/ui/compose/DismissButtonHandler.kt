/*
 * Draws a SnackbarHelper icon labelled "Dismiss", passing ContextHolder.current as the icon.
 */
package app.ui.compose

import androidx.compose.runtime.Composable
import app.context.ContextHolder
import app.navigation.ui.SnackbarHelper

object DismissButtonHandler {
  @Composable operator fun invoke() {
    val icon = ContextHolder.current
    SnackbarHelper.Icon(
        icon,
        "Dismiss",
    )
  }
}
