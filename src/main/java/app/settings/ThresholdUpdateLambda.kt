package app.settings

import app.data.prefs.RouteOptions

/** Sets the value of a minute saved: the most the user pays in tolls per minute (tollRateDollars). */
class ThresholdUpdateLambda(private val value: Double) : (RouteOptions) -> RouteOptions {
    override fun invoke(prefs: RouteOptions): RouteOptions = prefs.copy(tollRateDollars = value)
}
