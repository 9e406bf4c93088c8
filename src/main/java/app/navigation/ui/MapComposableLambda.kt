/*
 * Holds several composable bodies in one Function2 object and picks one by kind each time Compose
 * invokes it with a composer and change flags. Both constructors store their arguments in three
 * untyped fields, and each body casts them back to the types it expects. The map-overlay body
 * reads a UI state, a marker icon and a POI result. The other bodies read a size, padding, an
 * owner, a scope, text and child content. Every body first checks whether it may skip, then emits
 * UI through replaceable groups and node calls on ComposerImpl, so each start call must stay
 * paired with its end call in the same order.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(androidx.compose.runtime.InternalComposeApi::class, androidx.compose.ui.ExperimentalComposeUiApi::class)

package app.navigation.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.material.icons.filled.Close
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.material3.outlineCutout
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.invalidApplier
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materialize
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.Owner
import androidx.compose.ui.platform.ProvideCommonCompositionLocals
import androidx.compose.ui.platform.UriHandler
import app.navigation.ui3.MapUiState
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.JointType
import com.google.android.gms.maps.model.RoundCap
import com.google.maps.android.compose.Marker
import com.google.maps.android.compose.MarkerState
import com.google.maps.android.compose.Polyline
import com.raltadex.app.domain.model.POISearchResult
import com.raltadex.app.domain.model.SpeedLevel
import com.raltadex.app.domain.model.TrafficLevel
import kotlin.jvm.internal.Lambda

/**
 * Composable lambda bodies sharing one class; [kind] selects the body that runs.
 * Kind 2 renders the map overlays: user location, routes, traffic, POIs and place markers.
 */
@Suppress("UNCHECKED_CAST")
class MapComposableLambda : Lambda<Unit>, Function2<Composer, Int, Unit> {

    /**
     * Chooses the body in invoke: 0 draws the container box, 1 provides the owner's locals, 2
     * draws map overlays, and any other value shows a fading clear button.
     */
    @JvmField
    val kind: Int

    /**
     * Holds the map UI state for kind 2, padding for kind 0, the UriHandler for kind 1 and the
     * text for other kinds.
     */
    @JvmField
    val state: Any?

    @JvmField
    val bitmapState: Any?

    @JvmField
    val context: Any?

    constructor(state: MutableState<*>, bitmapState: MutableState<*>, context: MutableState<*>) : super(2) {
        // Map-overlay form with a fixed kind of 2. The states are kept as they are and read only
        // inside invoke, so each run sees their current values.
        this.kind = 2
        this.state = state
        this.bitmapState = bitmapState
        this.context = context
    }

    /**
     * The arguments are stored crosswise: first goes to bitmapState, second to state, and content
     * to context. Kind 0 expects a MutableState of Size, PaddingValues and a body; kind 1 expects
     * an Owner, a UriHandler and content; other kinds expect a RowScope, the text and a (String)
     * -> Unit callback.
     */
    constructor(first: Any?, second: Any?, content: Function<*>, kind: Int) : super(2) {
        this.kind = kind
        this.bitmapState = first
        this.state = second
        this.context = content
    }

    override fun invoke(composer: Composer, changed: Int) {
        when (kind) {
            0 -> {
                // When these bits of changed equal 2 and the composer is skipping, the whole group
                // is reused and nothing is emitted.
                if ((changed and 3) == 2) {
                    val composerImpl = composer as ComposerImpl
                    if (composerImpl.skipping) {
                        composerImpl.skipToGroupEnd()
                        return
                    }
                }
                // Container box drawn with the stored size and padding, hosting the content
                val containerModifier = Modifier.layoutId("Container")
                // The size is taken as its packed long and rebuilt inside the lambda, so
                // outlineCutout gets the size read at this run.
                val size = ((bitmapState as MutableState<*>).value as Size).packedValue
                val padding = state as PaddingValues
                val modifier = containerModifier.outlineCutout({ Size(size) }, padding)
                val content = context as Function2<Any?, Any?, Any?>
                val composerImpl = composer as ComposerImpl
                // Three nested replaceable groups open here (this one, the node setup group and
                // the content group). They close in reverse order around endNode, so adding or
                // removing a start without its end corrupts the slot table.
                composerImpl.startReplaceableGroup(733328855)
                // Box-style policy: children are placed at the top-start corner, and the minimum
                // constraints are passed on to them.
                val measurePolicy = maybeCachedBoxMeasurePolicy(Alignment.TopStart, true)
                composerImpl.startReplaceableGroup(-1323940314)
                val compositeKeyHash = composerImpl.compoundKeyHash
                val localMap = composerImpl.currentCompositionLocalMap
                val factory = ComposeUiNode.Constructor
                val materializer = composerImpl.materialize(modifier)
                if (composerImpl.applier !is Applier<*>) {
                    invalidApplier()
                    throw NullPointerException()
                }
                composerImpl.startReusableNode()
                // A layout node is created only on first insertion. On later runs the existing
                // node is reused, and only the updaters below change it.
                if (composerImpl.inserting) {
                    composerImpl.createNode(factory)
                } else {
                    composerImpl.useNode()
                }
                Updater<ComposeUiNode>(composerImpl).set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
                Updater<ComposeUiNode>(composerImpl).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
                val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
                // The key hash is applied only when inserting or when it differs from the
                // remembered copy, which avoids repeating the apply on every recomposition.
                if (composerImpl.inserting || composerImpl.rememberedValue() != compositeKeyHash) {
                    composerImpl.updateRememberedValue(compositeKeyHash); composerImpl.apply(compositeKeyHash, setCompositeKeyHash)
                }
                Updater<ComposeUiNode>(composerImpl).set(materializer, ComposeUiNode.SetModifier); composerImpl.startReplaceableGroup(2058660585)
                // The content runs while the node is open, so whatever it emits becomes children
                // of the container.
                content.invoke(composerImpl, 0)
                composerImpl.endReplaceableGroup()
                composerImpl.endNode()
                composerImpl.endReplaceableGroup()
                composerImpl.endReplaceableGroup()
            }

            1 -> {
                // Same skip test as kind 0, but the 0xb mask also requires one more bit of changed
                // to be clear.
                if ((changed and 0xb) == 2) {
                    val composerImpl = composer as ComposerImpl
                    if (composerImpl.skipping) {
                        composerImpl.skipToGroupEnd()
                        return
                    }
                }
                // Common composition locals of the owner view around the content
                (@Composable { ProvideCommonCompositionLocals(
                    bitmapState as Owner,
                    state as UriHandler,
                    context as @Composable () -> Unit,
                ) } as (Composer, Int) -> Unit)(composer, 72)
            }

            2 -> {
                if ((changed and 0xb) == 2) {
                    val composerImpl = composer as ComposerImpl
                    if (composerImpl.skipping) {
                        composerImpl.skipToGroupEnd()
                        return
                    }
                }
                // Reading the State value here ties this body to the UI state, so a change to that
                // state reruns all the overlays.
                val uiState = (state as State<*>).value as MapUiState
                val nav = uiState.navState
                // The location marker is wanted only while navigating with a navigation state;
                // otherwise userLocation stays null and the block below emits nothing.
                val userLocation = if (uiState.isNavigating && nav != null) nav.userLocation else null
                val composerImpl = composer as ComposerImpl

                // User location marker during navigation
                composerImpl.startReplaceableGroup(477690443)
                // The marker also waits until the icon state holds a BitmapDescriptor. Anchor
                // (0.5, 0.5) centres the icon on the location, and flat with the bearing as
                // rotation turns it with the heading.
                if (userLocation != null) {
                    val icon = (bitmapState as MutableState<*>).value as BitmapDescriptor?
                    if (icon != null) {
                        (@Composable { Marker(
                            state = MarkerState(userLocation), anchor = Offset(0.5f, 0.5f), flat = true,
                            icon = icon, rotation = uiState.currentBearing,
                        ) } as (Composer, Int) -> Unit)(composerImpl, 0)
                    }
                }
                // Each overlay block has its own replaceable group, so a block appearing or
                // disappearing does not shift the slots of the blocks after it.
                composerImpl.endReplaceableGroup()

                // Route polylines
                val route = uiState.selectedRoute
                val points = route?.polylinePoints
                composerImpl.startReplaceableGroup(477711962)
                if (points != null) {
                    // The route colour follows the overall traffic level. Because this when is an
                    // expression over the enum, a new TrafficLevel will not compile until it is
                    // given a colour.
                    val trafficColor = when (uiState.trafficLevel) {
                        TrafficLevel.CLEAR -> Color(4281236786L)
                        TrafficLevel.MODERATE -> Color(4294551589L)
                        TrafficLevel.HEAVY -> Color(4291176488L)
                        TrafficLevel.SEVERE -> Color(4286251008L)
                        TrafficLevel.UNKNOWN -> Color(4279592384L)
                    }
                    // The casing is emitted first and is 22 wide against 14 for the traffic line,
                    // which leaves 4 units of translucent casing showing on each side.
                    val casingColor = Color(4279900698L).copy(alpha = 0.55f)
                    val casingStartCap = RoundCap()
                    (@Composable { Polyline(
                        points, color = casingColor, endCap = RoundCap(), jointType = JointType.ROUND, startCap = casingStartCap, width = 22.0f,
                    ) } as (Composer, Int) -> Unit)(composerImpl, 0)
                    val lineStartCap = RoundCap()
                    (@Composable { Polyline(
                        points, color = trafficColor, endCap = RoundCap(), jointType = JointType.ROUND, startCap = lineStartCap, width = 14.0f,
                    ) } as (Composer, Int) -> Unit)(composerImpl, 0)
                }
                composerImpl.endReplaceableGroup()

                // Traffic speed segments drawn over the route
                val pts = uiState.trafficPolylinePoints
                composerImpl.startReplaceableGroup(477756550)
                // Segment indices point into trafficPolylinePoints, not the route points. With
                // fewer than two points no line can be formed, so every segment is skipped.
                if (pts.size >= 2) {
                    for (seg in uiState.trafficSpeedSegments) {
                        // Normal-speed segments leave the base route colour visible; only slow and
                        // jam segments get an overlay.
                        if (seg.speed != SpeedLevel.NORMAL) {
                            // endIndex is inclusive, hence the +1 for the exclusive subList end,
                            // and both ends are clamped. With 10 points, start 3 and end 5 give
                            // subList(3, 6), which is three points. Start 9 and end 20 give from 9
                            // and to 10, a single point, which the next check drops.
                            val from = seg.startIndex.coerceIn(0, pts.lastIndex)
                            val to = (seg.endIndex + 1).coerceIn(0, pts.size)
                            // Also drops segments whose end lies before their start, because to -
                            // from is then below 2 and subList would otherwise fail.
                            if (to - from >= 2) {
                                val subList = pts.subList(from, to)
                                val color = when (seg.speed) {
                                    SpeedLevel.SLOW -> Color(4294551589L)
                                    SpeedLevel.TRAFFIC_JAM -> Color(4291176488L)
                                    else -> continue
                                }
                                // zIndex 1 keeps these segments above the route lines, which use
                                // the default zIndex.
                                val startCap = RoundCap()
                                (@Composable { Polyline(
                                    subList, color = color, endCap = RoundCap(), jointType = JointType.ROUND, startCap = startCap, width = 14.0f,
                                    zIndex = 1.0f,
                                ) } as (Composer, Int) -> Unit)(composerImpl, 0)
                            }
                        }
                    }
                }
                composerImpl.endReplaceableGroup()

                // Toll-free route from the toll analysis
                val tollAnalysis = uiState.tollAnalysis
                composerImpl.startReplaceableGroup(477793241)
                // The toll-free route is drawn 8 wide at 0.45 alpha, thinner than the selected
                // route.
                if (tollAnalysis != null) {
                    (@Composable { Polyline(
                        tollAnalysis.freeRoute.polylinePoints, color = Color(0xFF607D8B).copy(alpha = 0.45f),
                        width = 8.0f,
                    ) } as (Composer, Int) -> Unit)(composerImpl, 0)
                }
                composerImpl.endReplaceableGroup()

                // Other alternative routes
                composerImpl.startReplaceableGroup(477802843)
                val alternatives = uiState.alternativeRoutes
                // Each alternative route uses the same colour at a lower alpha of 0.35, so it
                // looks fainter than the toll-free line.
                for (altRoute in alternatives) {
                    (@Composable { Polyline(
                        altRoute.polylinePoints, color = Color(0xFF607D8B).copy(alpha = 0.35f),
                        width = 8.0f,
                    ) } as (Composer, Int) -> Unit)(composerImpl, 0)
                }
                composerImpl.endReplaceableGroup()

                // Destination marker
                val dest = uiState.destination
                composerImpl.startReplaceableGroup(477809455)
                if (dest != null) {
                    val markerState = MarkerState(dest.latLng)
                    val name = dest.name
                    (@Composable { Marker(
                        state = markerState, snippet = dest.address, title = name,
                    ) } as (Composer, Int) -> Unit)(composerImpl, 0)
                }
                composerImpl.endReplaceableGroup()

                // Ranked POI markers, numbered, with the detour as snippet
                val poiResult = (context as State<*>).value as POISearchResult?
                val ranked = poiResult?.rankedPOIs
                composerImpl.startReplaceableGroup(477819222)
                if (ranked != null) {
                    // Numbering starts at 1 and follows rank order: index 0 is titled "1. name",
                    // index 1 "2. name", and the snippet shows the detour.
                    ranked.forEachIndexed { i, poi ->
                        val number = i + 1
                        val markerState = MarkerState(poi.latLng)
                        val poiName = "$number. ${poi.name}"
                        (@Composable { Marker(
                            state = markerState, snippet = poi.formattedDetour(), title = poiName,
                        ) } as (Composer, Int) -> Unit)(composerImpl, 0)
                    }
                }
                composerImpl.endReplaceableGroup()

                // Tapped location
                val tapped = uiState.tappedLocation
                // A tapped location gets a marker titled with its name, with its address as the
                // snippet.
                if (tapped != null) {
                    val markerState = MarkerState(tapped.latLng)
                    val name = tapped.name
                    (@Composable { Marker(
                        state = markerState, snippet = tapped.address, title = name,
                    ) } as (Composer, Int) -> Unit)(composerImpl, 0)
                }
            }

            else -> {
                // Visibility below depends only on whether the text is empty. Typing fades the
                // clear button in, and its click passes an empty string to the callback in
                // context, which fades the button out again.
                if ((changed and 0xb) == 2) {
                    val composerImpl = composer as ComposerImpl
                    if (composerImpl.skipping) {
                        composerImpl.skipToGroupEnd()
                        return
                    }
                }
                // Content that fades in and out depending on whether the text is non-empty
                (@Composable { (bitmapState as RowScope).AnimatedVisibility(
                    (state as String).length > 0,
                    enter = fadeIn(),
                    exit = fadeOut(),
                    content = composableLambda(
                        composer,
                        -84374449,
                        true,
                        // The clear button: ComposeLambda case 8's body (that file is outside the build).
                        { _: AnimatedVisibilityScope, c: Composer, _: Int -> (@Composable { androidx.compose.material3.IconButton(onClick = { (context as (String) -> Unit)("") }) { androidx.compose.material3.Icon(androidx.compose.material.icons.Icons.Filled.Close, contentDescription = "Clear") } } as (Composer, Int) -> Unit)(c, 0) },
                    ) as @Composable AnimatedVisibilityScope.() -> Unit,
                ) } as (Composer, Int) -> Unit)(composer, 1600512)
            }
        }
    }
}
