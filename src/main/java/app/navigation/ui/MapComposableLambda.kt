package app.navigation.ui

import G2.NodeUpdater
import N.Applier
import N.Composer
import N.ComposerImpl
import N.MutableState
import N.State
import Q2.BitmapDescriptor
import Q2.LineCap
import U1.AnimationKt
import U1.ComposeUtilsKt
import Z.Alignment
import Z.Modifier
import app.canvas.ComposeOutlines
import app.navigation.ui3.MapUiState
import com.raltadex.app.domain.model.POISearchResult
import com.raltadex.app.domain.model.SpeedLevel
import com.raltadex.app.domain.model.TrafficLevel
import e0.Size
import f0.ColorOps
import h3.MarkerState
import kotlin.jvm.internal.Lambda
import q4.ComposeHelpers
import app.lambda.NodeUpdaters
import app.ui.transition.ContainerDrawLambda
import app.ui.transition.ContentLambda
import u0.CompositionLocals
import u0.OwnerView
import u0.UriHandlerImpl
import z.BoxLayout
import z.LayoutScope
import z.PaddingValues

/**
 * Composable lambda bodies sharing one class; [kind] selects the body that runs.
 * Kind 2 renders the map overlays: user location, routes, traffic, POIs and place markers.
 */
@Suppress("UNCHECKED_CAST")
class MapComposableLambda : Lambda<Unit>, Function2<Composer, Int, Unit> {

    /**
     * Selects the body that invoke runs: 0 is the container box, 1 the composition locals, 2 the
     * map overlays, and any other value the fading content.
     */
    @JvmField
    val kind: Int

    @JvmField
    val state: Any?

    @JvmField
    val bitmapState: Any?

    @JvmField
    val context: Any?

    constructor(state: MutableState<*>, bitmapState: MutableState<*>, context: MutableState<*>) : super(2) {
        this.kind = 2
        this.state = state
        this.bitmapState = bitmapState
        this.context = context
    }

    /**
     * The arguments are stored crosswise: first goes to bitmapState and second to state. Each body
     * casts the fields by this mapping, so swapping the arguments breaks the casts.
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
                // Skips only when the composer is skipping and the changed bits report no new
                // input. Otherwise the body recomposes.
                if ((changed and 3) == 2) {
                    val composerImpl = composer as ComposerImpl
                    if (composerImpl.skipping) {
                        composerImpl.skipToGroupEnd()
                        return
                    }
                }
                // Container box drawn with the stored size and padding, hosting the content
                val containerModifier = androidx.compose.ui.layout.a_2.h(Modifier, "Container")
                val size = ((bitmapState as MutableState<*>).value as Size).packedValue
                val padding = state as PaddingValues
                val innerPadding = TextFieldDimensions.innerPadding
                // Packed size and padding are captured when the modifier is built, so the drawing
                // uses their values from this composition.
                val modifier = androidx.compose.ui.draw.a_2.f(containerModifier, ContainerDrawLambda(size, padding, 4))
                val content = context as Function2<Any?, Any?, Any?>
                val composerImpl = composer as ComposerImpl
                composerImpl.startReplaceableGroup(733328855)
                val measurePolicy = BoxLayout.rememberMeasurePolicy(Alignment.TopStart, true, composerImpl)
                composerImpl.startReplaceableGroup(-1323940314)
                val compositeKeyHash = composerImpl.compoundKeyHash
                val localMap = composerImpl.currentCompositionLocalMap
                val factory = NodeUpdaters.nodeFactory
                val materializer = androidx.compose.ui.layout.a_2.i(modifier)
                // Nodes can only be emitted under an Applier. Without one the body fails before
                // any node is created.
                if (composerImpl.applier !is Applier<*>) {
                    ComposeHelpers.invalidApplier()
                    throw NullPointerException()
                }
                composerImpl.startReusableNode()
                // A new node is created only while inserting. On recomposition the existing node
                // is reused and then updated below.
                if (composerImpl.inserting) {
                    composerImpl.createNode(factory)
                } else {
                    composerImpl.useNode()
                }
                NodeUpdater.set(composerImpl, measurePolicy, NodeUpdaters.setMeasurePolicy)
                NodeUpdater.set(composerImpl, localMap, NodeUpdaters.setCompositionLocalMap)
                val setCompositeKeyHash = NodeUpdaters.setCompositeKeyHash
                // The key hash is written only on insert or when it differs from the remembered
                // one, so an unchanged node is not touched.
                if (composerImpl.inserting || composerImpl.rememberedValue() != compositeKeyHash) {
                    ComposeOutlines.updateCompositeKeyHash(compositeKeyHash, composerImpl, compositeKeyHash, setCompositeKeyHash)
                }
                ComposeOutlines.materializeModifier(composerImpl, materializer, composerImpl, 0, 2058660585)
                content.invoke(composerImpl, 0)
                // These close what was opened above, in reverse order: the innermost group, the
                // node (end(true)), then the groups keyed -1323940314 and 733328855. Each start
                // needs its matching end or the slot table goes out of step.
                composerImpl.end(false)
                composerImpl.end(true)
                composerImpl.end(false)
                composerImpl.end(false)
            }

            1 -> {
                if ((changed and 0xb) == 2) {
                    val composerImpl = composer as ComposerImpl
                    if (composerImpl.skipping) {
                        composerImpl.skipToGroupEnd()
                        return
                    }
                }
                // Common composition locals of the owner view around the content
                CompositionLocals.provideCommon(
                    bitmapState as OwnerView,
                    state as UriHandlerImpl,
                    context as Function2<Any?, Any?, Any?>,
                    composer,
                    72,
                )
            }

            2 -> {
                if ((changed and 0xb) == 2) {
                    val composerImpl = composer as ComposerImpl
                    if (composerImpl.skipping) {
                        composerImpl.skipToGroupEnd()
                        return
                    }
                }
                val uiState = (state as State<*>).value as MapUiState
                val nav = uiState.navState
                // The location marker appears only while navigating and when navState is present.
                val userLocation = if (uiState.isNavigating && nav != null) nav.userLocation else null
                val composerImpl = composer as ComposerImpl

                // User location marker during navigation
                composerImpl.startReplaceableGroup(477690443)
                if (userLocation != null) {
                    val icon = (bitmapState as MutableState<*>).value as BitmapDescriptor?
                    if (icon != null) {
                        AnimationKt.marker(
                            null, MarkerState(userLocation), 0.0f, ComposeUtilsKt.offset(0.5f, 0.5f), false, true,
                            icon, 0L, uiState.currentBearing, null, null, null, false, 0.0f, null, null, null, null,
                            composerImpl, 2296832, 0, 261781,
                        )
                    }
                }
                composerImpl.end(false)

                // Route polylines
                val route = uiState.selectedRoute
                val points = route?.polylinePoints
                composerImpl.startReplaceableGroup(477711962)
                if (points != null) {
                    val trafficColor = when (uiState.trafficLevel) {
                        TrafficLevel.CLEAR -> androidx.compose.ui.graphics.a_2.b(4281236786L)
                        TrafficLevel.MODERATE -> androidx.compose.ui.graphics.a_2.b(4294551589L)
                        TrafficLevel.HEAVY -> androidx.compose.ui.graphics.a_2.b(4291176488L)
                        TrafficLevel.SEVERE -> androidx.compose.ui.graphics.a_2.b(4286251008L)
                        TrafficLevel.UNKNOWN -> androidx.compose.ui.graphics.a_2.b(4279592384L)
                    }
                    val casingColor = ColorOps.withAlpha(androidx.compose.ui.graphics.a_2.b(4279900698L), 0.55f)
                    val casingStartCap = LineCap(1)
                    AnimationKt.polyline(
                        points, false, casingColor, LineCap(1), false, 2, null, casingStartCap, null, false, 22.0f,
                        0.0f, null, composerImpl, 16978312, 6, 6994,
                    )
                    val lineStartCap = LineCap(1)
                    AnimationKt.polyline(
                        points, false, trafficColor, LineCap(1), false, 2, null, lineStartCap, null, false, 14.0f,
                        0.0f, null, composerImpl, 16977928, 6, 6994,
                    )
                }
                composerImpl.end(false)

                // Traffic speed segments drawn over the route
                val pts = uiState.trafficPolylinePoints
                composerImpl.startReplaceableGroup(477756550)
                // With fewer than two points, lastIndex would be below 0 and coerceIn(0,
                // lastIndex) would throw. A line also needs two points.
                if (pts.size >= 2) {
                    for (seg in uiState.trafficSpeedSegments) {
                        if (seg.speed != SpeedLevel.NORMAL) {
                            val from = seg.startIndex.coerceIn(0, pts.lastIndex)
                            // endIndex is inclusive, hence + 1. With 10 points and a segment from
                            // 3 to 5, from = 3 and to = 6, which gives 3 points.
                            val to = (seg.endIndex + 1).coerceIn(0, pts.size)
                            // Segments clamped to fewer than two points are skipped. A start past
                            // the end clamps to lastIndex and lands here.
                            if (to - from >= 2) {
                                val subList = pts.subList(from, to)
                                val color = when (seg.speed) {
                                    SpeedLevel.SLOW -> androidx.compose.ui.graphics.a_2.b(4294551589L)
                                    SpeedLevel.TRAFFIC_JAM -> androidx.compose.ui.graphics.a_2.b(4291176488L)
                                    else -> continue
                                }
                                val startCap = LineCap(1)
                                AnimationKt.polyline(
                                    subList, false, color, LineCap(1), false, 2, null, startCap, null, false, 14.0f,
                                    1.0f, null, composerImpl, 16977928, 54, 4946,
                                )
                            }
                        }
                    }
                }
                composerImpl.end(false)

                // Toll-free route from the toll analysis
                val tollAnalysis = uiState.tollAnalysis
                composerImpl.startReplaceableGroup(477793241)
                if (tollAnalysis != null) {
                    AnimationKt.polyline(
                        tollAnalysis.freeRoute.polylinePoints, false, ColorOps.withAlpha(ColorOps.baseColor, 0.45f),
                        null, false, 0, null, null, null, false, 8.0f, 0.0f, null, composerImpl, 392, 6, 7162,
                    )
                }
                composerImpl.end(false)

                // Other alternative routes
                composerImpl.startReplaceableGroup(477802843)
                val alternatives = uiState.alternativeRoutes
                // Alternatives are drawn at lower alpha (0.35) than the toll-free route (0.45).
                for (altRoute in alternatives) {
                    AnimationKt.polyline(
                        altRoute.polylinePoints, false, ColorOps.withAlpha(ColorOps.baseColor, 0.35f), null, false, 0,
                        null, null, null, false, 8.0f, 0.0f, null, composerImpl, 392, 6, 7162,
                    )
                }
                composerImpl.end(false)

                // Destination marker
                val dest = uiState.destination
                composerImpl.startReplaceableGroup(477809455)
                if (dest != null) {
                    val markerState = MarkerState(dest.latLng)
                    val name = dest.name
                    AnimationKt.marker(
                        null, markerState, 0.0f, 0L, false, false, null, 0L, 0.0f, dest.address, null, name, false,
                        0.0f, null, null, null, null, composerImpl, 0, 0, 259581,
                    )
                }
                composerImpl.end(false)

                // Ranked POI markers, numbered, with the detour as snippet
                val poiResult = (context as State<*>).value as POISearchResult?
                val ranked = poiResult?.rankedPOIs
                composerImpl.startReplaceableGroup(477819222)
                if (ranked != null) {
                    ranked.forEachIndexed { i, poi ->
                        val number = i + 1
                        val markerState = MarkerState(poi.latLng)
                        val poiName = "$number. ${poi.name}"
                        AnimationKt.marker(
                            null, markerState, 0.0f, 0L, false, false, null, 0L, 0.0f, poi.formattedDetour(), null,
                            poiName, false, 0.0f, null, null, null, null, composerImpl, 0, 0, 259581,
                        )
                    }
                }
                composerImpl.end(false)

                // Tapped location
                val tapped = uiState.tappedLocation
                // This marker is not wrapped in a replaceable group, unlike the overlays above.
                if (tapped != null) {
                    val markerState = MarkerState(tapped.latLng)
                    val name = tapped.name
                    AnimationKt.marker(
                        null, markerState, 0.0f, 0L, false, false, null, 0L, 0.0f, tapped.address, null, name, false,
                        0.0f, null, null, null, null, composerImpl, 0, 0, 259581,
                    )
                }
            }

            else -> {
                if ((changed and 0xb) == 2) {
                    val composerImpl = composer as ComposerImpl
                    if (composerImpl.skipping) {
                        composerImpl.skipToGroupEnd()
                        return
                    }
                }
                // Content that fades in and out depending on whether the text is non-empty
                AnimationKt.animatedVisibility(
                    bitmapState as LayoutScope,
                    (state as String).length > 0,
                    null,
                    androidx.compose.animation.a_2.d(null, 3),
                    androidx.compose.animation.a_2.e(null, 3),
                    null,
                    ComposeHelpers.composableLambda(
                        composer,
                        -84374449,
                        ContentLambda(context as Function1<Any?, Any?>, 8),
                    ),
                    composer,
                    1600512,
                    18,
                )
            }
        }
    }
}
