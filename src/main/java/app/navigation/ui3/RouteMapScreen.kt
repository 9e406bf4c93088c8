/*
 * Composes the main map from a local copy of MapViewModel's state; every effect, helper and branch
 * reads that copy. User actions go back to the view model through small action objects chosen by
 * an integer. Keyed effects ask for location permission, load once it is granted, move or follow
 * the camera, and pass new toll analyses to the voice view model. Over the map, a top column holds
 * search and warnings, and a bottom column holds the location button, the voice panel and one card
 * picked in priority order.
 */
package app.navigation.ui3

import android.Manifest
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import app.di.hiltViewModel
import app.lambda.SwitchLambda
import app.lambdas.MultiLambda
import app.navigation.ui2.NavigationOverlay
import app.navigation.ui.MapComposableLambda
import app.ui.route.RouteCard
import app.voice.VoiceViewModel
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import com.google.maps.android.compose.CameraPositionState
import com.google.maps.android.compose.GoogleMap
import kotlinx.coroutines.launch

/**
 * The map: the current location and the route drawn on it, the search and settings entries, the
 * tapped-place, route and toll cards, and the navigation controls while a trip runs.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun RouteMapScreen(
    viewModel: MapViewModel,
    onBack: () -> Unit,
    onConfirm: () -> Unit,
    onOpenSearch: () -> Unit = {},
    onOpenSettings: () -> Unit = {},
) {
    val voiceViewModel: VoiceViewModel = hiltViewModel()
    // Mirrored into a local state seeded with the current value, so the first frame has data and
    // helpers can take the State object itself.
    val uiState = remember { mutableStateOf(viewModel.uiState.value) }
    // Restarts collection if a different view model is passed.
    LaunchedEffect(viewModel) { viewModel.uiState.collect { uiState.value = it } }
    // One snapshot per recomposition; every branch below reads this same value.
    val state = uiState.value
    val arrowIcon = remember { mutableStateOf<Any?>(null) }
    // Holds a Boolean under Any?; the summary card casts it back.
    val showDetail = remember { mutableStateOf<Any?>(false) }
    val cameraMoved = remember { mutableStateOf(false) }
    // Saved with the camera's Saver, so the position survives recreation; CameraStateFactory only
    // supplies the first value.
    val camera = rememberSaveable(saver = CameraPositionState.Saver) { CameraStateFactory()() }
    // Uses the same mirror pattern for the voice view model's found places, which are passed to
    // the map content.
    val poiResult = remember { mutableStateOf(voiceViewModel.selectedPoi.value) }
    LaunchedEffect(voiceViewModel) { voiceViewModel.selectedPoi.collect { poiResult.value = it } }
    // allPermissionsGranted is true only once both fine and coarse location are granted.
    val permissions = rememberMultiplePermissionsState(
        listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    )
    val scope = rememberCoroutineScope()

    LaunchedEffect(Unit) {
        // Runs once when the screen enters composition, before the permission request starts.
        ToggleStateAction(arrowIcon, 0)()
        PermissionRequestCoroutine(permissions)()
    }
    // Runs again each time the grant state flips, for example false on first launch and then true
    // after the user grants.
    LaunchedEffect(permissions.allPermissionsGranted) { InitialLoadCoroutine(permissions.allPermissionsGranted, viewModel)() }
    LaunchedEffect(state.userLocation) { MoveCameraToLocationCoroutine(camera, cameraMoved, uiState)() }
    // Restarts on each new navigation position and on navigation start or stop. FollowUserCamera
    // gets the effect's scope, so its work is cancelled on the next restart.
    LaunchedEffect(state.navState?.userLocation, state.isNavigating) { FollowUserCamera(uiState, camera)(this) }
    // Each new analysis object, null included, restarts the send.
    LaunchedEffect(state.tollAnalysis) { SendRecommendationCoroutine(uiState, voiceViewModel)() }
    LaunchedEffect(state.inNavTollAnalysis) { SendFallbackRecommendationCoroutine(uiState, voiceViewModel)() }
    // The screen stays on while navigating.
    val view = LocalView.current
    // Because the effect sits inside the if, it leaves composition when navigation ends, and that
    // runs its dispose.
    if (state.isNavigating) DisposableEffect(view) { SwitchLambda(view, 11)(this) as DisposableEffectResult }

    Box(Modifier.fillMaxSize()) {
        // Silences the warning for the unchecked cast of the map content to a composable lambda.
        @Suppress("UNCHECKED_CAST")
        GoogleMap(
            modifier = Modifier.fillMaxSize(),
            cameraPositionState = camera,
            onMapClick = MapEventHandler(viewModel, 0),
            content = MapComposableLambda(uiState, arrowIcon, poiResult) as @Composable () -> Unit,
        )
        Column(Modifier.fillMaxWidth().safeDrawingPadding().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The search card and the settings button are hidden while navigating.
            if (!state.isNavigating) {
                Card(Modifier.fillMaxWidth()) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            text = state.destination?.name ?: "Where to?",
                            modifier = Modifier.weight(1f).clickable(onClick = onOpenSearch).padding(16.dp),
                        )
                        IconButton(onClick = onOpenSettings, content = MapIcons.settings)
                    }
                }
            }
            AnimatedVisibility(visible = state.isGpsStale, content = MapButtons.gpsWarning)
            // Shown while errorMessage is set, with a close button beside it.
            state.errorMessage?.let { error ->
                Card(Modifier.fillMaxWidth()) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(error, Modifier.weight(1f).padding(12.dp), style = MaterialTheme.typography.bodySmall)
                        TextButton(onClick = StateUpdateAction(viewModel, 11), content = MapButtons.close)
                    }
                }
            }
        }
        Column(
            Modifier.align(Alignment.BottomCenter).fillMaxWidth().safeDrawingPadding().padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Does nothing until a location fix exists; the animation runs in the screen's scope.
            FloatingActionButton(
                onClick = { state.userLocation?.let { scope.launch { AnimateCameraToLocation(camera, it)(this) } } },
                modifier = Modifier.align(Alignment.End),
                content = MapIcons.myLocation,
            )
            // The location prefers the navigation state's position over the screen's own fix. The
            // stop, toll-check and toll-switch callbacks are the same actions as the End button,
            // the Toll Route? button and the toll card's first action below.
            NavigationOverlay(
                navigationState = state.navState,
                location = state.navState?.userLocation ?: state.userLocation,
                route = state.selectedRoute,
                onNavigateTo = { viewModel.selectPlace(it) },
                onStopNavigation = StateUpdateAction(viewModel, 7),
                onPOISelected = PoiSelectHandler(viewModel, voiceViewModel, 0),
                onCheckTollOption = PlaceAction(viewModel, uiState, 1),
                onSwitchToTollRoute = StateUpdateAction(viewModel, 5),
                onClose = MultiLambda(voiceViewModel, 12) as () -> Unit,
                viewModel = voiceViewModel,
            )
            // These locals let the branches below use the values as non-null.
            val inNavAnalysis = state.inNavTollAnalysis
            val tapped = state.tappedLocation
            val analysis = state.tollAnalysis
            val route = state.selectedRoute
            // The first matching branch wins. For example, when not navigating with both a tapped
            // place and a selected route, only the tapped-place card shows; with none of them set
            // and nothing loading, no card shows.
            when {
                state.isNavigating && inNavAnalysis != null -> Card(Modifier.fillMaxWidth()) {
                    // The cost text joins formattedCost and sourceLabel, or reads unknown when
                    // there is no toll info.
                    TollAnalysisCardLambda(
                        inNavAnalysis.timeSavedMinutes, StateUpdateAction(viewModel, 5), StateUpdateAction(viewModel, 6),
                        inNavAnalysis, inNavAnalysis.tollInfo?.let { "${it.formattedCost()}${it.sourceLabel()}" } ?: "unknown",
                    )(this)
                }
                state.isNavigating -> Card(Modifier.fillMaxWidth()) {
                    Row(Modifier.padding(12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Button(onClick = StateUpdateAction(viewModel, 7), content = MapButtons.end)
                        // The label names the opposite of the current isAvoidingTolls.
                        OutlinedButton(onClick = { MapEventHandler(viewModel, 2)(Unit) }) {
                            Text(if (state.isAvoidingTolls) "Allow Tolls" else "Avoid Tolls")
                        }
                        // The spinner replaces the Toll Route? button while either the in-trip
                        // analysis loads or tolls are being rerouted.
                        if (state.isInNavTollLoading || state.isReroutingTolls) {
                            CircularProgressIndicator()
                        } else {
                            TextButton(onClick = PlaceAction(viewModel, uiState, 1)) { Text("Toll Route?") }
                        }
                    }
                }
                tapped != null -> Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(16.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(tapped.name, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                            TextButton(onClick = StateUpdateAction(viewModel, 4), content = MapButtons.close)
                        }
                        Text(tapped.address, style = MaterialTheme.typography.bodySmall)
                        Button(onClick = PlaceAction(viewModel, uiState, 0), content = MapButtons.directions)
                    }
                }
                // showDetail is cast to Boolean for the summary.
                analysis != null -> TollRouteSummaryHost(
                    analysis, StateUpdateAction(viewModel, 12), StateUpdateAction(viewModel, 0), ToggleStateAction(showDetail, 4),
                    state.tollRouteFuelCost, state.freeRouteFuelCost, showDetail.value as Boolean, Modifier,
                )()
                // The card is shown as not selected, even though it is the selected route.
                route != null -> RouteCard.routeCard(
                    route, isSelected = false, badgeValue = null, onSelect = StateUpdateAction(viewModel, 2),
                    onDismiss = StateUpdateAction(viewModel, 1), modifier = Modifier.fillMaxWidth(),
                )
                // Reached only when no route is selected, so an existing route hides the spinner
                // during a reload.
                state.isLoadingRoute -> CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
            }
        }
    }
}
