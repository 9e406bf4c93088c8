/*
 * Emits the text "Go" in LocalAppTheme's current text style; the RowScope receiver only limits
 * where it can be called and goes unused.
 */
package app.ui.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import app.navigation.ui.LocalAppTheme
import app.navigation.ui.TextComposable

object GoButtonContent {
  @Suppress("UnusedReceiverParameter")
  @Composable
  operator fun RowScope.invoke() {
    TextComposable.Text("Go", style = LocalAppTheme.current.textStyle)
  }
}
