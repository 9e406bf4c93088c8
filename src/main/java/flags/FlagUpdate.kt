package flags

import app.data.prefs.RouteOptions

/** Sets a switch preference: field 2 the toll tag, other fields the cultural tidbits. */
class FlagUpdate(private val field: Int, private val value: Boolean) : (RouteOptions) -> RouteOptions {
    override fun invoke(prefs: RouteOptions): RouteOptions = when (field) {
        2 -> prefs.copy(useTollTag = value)
        else -> prefs.copy(tidbitsEnabled = value)
    }
}
