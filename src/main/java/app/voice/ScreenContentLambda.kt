/*
 * Packages a NavigationOverlay call as a plain function of a Composer and changed flags, so the
 * overlay is composed by invoking this object with a composer. The call carries a fixed navigation
 * state, location, route, five navigation callbacks, a close callback, a modifier and an optional
 * view model.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.voice

import androidx.compose.runtime.Composable
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import app.navigation.ui2.NavigationOverlay
import com.raltadex.app.domain.model.NavigationState
import com.raltadex.app.domain.model.PlaceResult
import com.raltadex.app.domain.model.POI
import com.raltadex.app.domain.model.Route
import com.google.android.gms.maps.model.LatLng

/**
 * Every field is captured once at construction, so the overlay sees a changed route, location or
 * callback only through a new instance.
 */
class ScreenContentLambda(
    private val navigationState:            NavigationState?,
    private val location:                   LatLng?,
    private val route:                      Route?,
    private val onNavigateTo:               (PlaceResult) -> Unit,
    private val onStopNavigation:           () -> Unit,
    private val onPOISelected:              (POI) -> Unit,
    private val onCheckTollOption:          () -> Unit,
    private val onSwitchToTollRoute:        () -> Unit,
    private val onClose:                    () -> Unit,
    private val modifier:                   Modifier,
    private val viewModel:                  VoiceViewModel?,
    private val changedFlags:               Int,
    private val defaultFlags:               Int,
    private val scheme:                     Int,
) : (Composer, Int) -> Unit {
    /**
     * The composable lambda is cast to the function type taking a Composer and an int, then called
     * with the caller's composer.
     */
    override fun invoke(composer: Composer, changed: Int) {
        // The changed argument is ignored; the stored changedFlags is sent with its lowest bit
        // set, and defaultFlags is sent through updateChangedFlags unchanged.
        (@Composable { NavigationOverlay(navigationState, location, route, onNavigateTo, onStopNavigation, onPOISelected, onCheckTollOption, onSwitchToTollRoute, onClose, modifier, viewModel) } as (Composer, Int) -> Unit)(composer, updateChangedFlags(changedFlags or 1))
    }
}
