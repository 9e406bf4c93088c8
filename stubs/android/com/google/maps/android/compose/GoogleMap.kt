// Stand-in for maps-compose's GoogleMap, Marker and Polyline (Google Play services can't run
// here): a plain map in Web Mercator around the camera, with the polylines as lines and the
// markers as labelled dots (or their icon); a tap on the map reports its coordinates.
package com.google.maps.android.compose

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.Cap
import com.google.android.gms.maps.model.JointType
import com.google.android.gms.maps.model.LatLng
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.tan

private class PolylineSpec(
    val points: List<LatLng>, val color: Color, val width: Float, val cap: StrokeCap, val join: StrokeJoin, val zIndex: Float,
)

private class MarkerSpec(val state: MarkerState, val title: String?, val snippet: String?, val icon: BitmapDescriptor?, val rotation: Float)

private class MapContent {
    val polylines = mutableStateListOf<PolylineSpec>()
    val markers = mutableStateListOf<MarkerSpec>()
}

private val LocalMapContent = staticCompositionLocalOf<MapContent?> { null }

/** Web Mercator: world pixels at [zoom] (256 px tiles). */
private fun LatLng.toWorld(zoom: Float): Offset {
    val size = 256.0 * 2.0.pow(zoom.toDouble())
    val x = (longitude + 180.0) / 360.0 * size
    val latRad = latitude * PI / 180.0
    val y = (1.0 - ln(tan(latRad) + 1.0 / kotlin.math.cos(latRad)) / PI) / 2.0 * size
    return Offset(x.toFloat(), y.toFloat())
}

private fun Offset.toLatLng(zoom: Float): LatLng {
    val size = 256.0 * 2.0.pow(zoom.toDouble())
    val lng = x / size * 360.0 - 180.0
    val n = PI - 2.0 * PI * y / size
    return LatLng(180.0 / PI * atan(0.5 * (exp(n) - exp(-n))), lng)
}

@Composable
fun GoogleMap(
    modifier: Modifier = Modifier,
    cameraPositionState: CameraPositionState = remember { CameraPositionState() },
    onMapClick: ((LatLng) -> Unit)? = null,
    content: @Composable () -> Unit = {},
) {
    val mapContent = remember { MapContent() }
    CompositionLocalProvider(LocalMapContent provides mapContent, content = content)
    val density = LocalDensity.current.density
    BoxWithConstraints(modifier.background(Color(0xFFE6ECE3))) {
        val camera = cameraPositionState.position
        val center = camera.target.toWorld(camera.zoom)
        val half = Offset(constraints.maxWidth / 2f, constraints.maxHeight / 2f)
        // World pixels are drawn at the screen's density, as a map does.
        fun screen(p: LatLng) = (p.toWorld(camera.zoom) - center) * density + half
        Canvas(
            Modifier.fillMaxSize().pointerInput(camera, onMapClick) {
                // Taps only report their coordinates; there is no panning or zooming, so unlike
                // the real map the camera changes only through CameraPositionState.
                detectTapGestures { tap -> onMapClick?.invoke(((tap - half) / density + center).toLatLng(camera.zoom)) }
            }
        ) {
            for (line in mapContent.polylines.sortedBy { it.zIndex }) {
                // Each segment is drawn on its own, with endCap (or a butt cap) at both of its
                // ends; startCap and the joint type never reach the drawing, and width is scaled
                // by half the density, whereas the library takes it in screen pixels.
                line.points.zipWithNext { a, b ->
                    drawLine(line.color, screen(a), screen(b), line.width * density / 2f, line.cap)
                }
            }
        }
        for (marker in mapContent.markers) {
            val at = screen(marker.state.position)
            // The 24 dp dot or icon is centred on the point, ignoring anchor and flat, and title
            // and snippet always show; the library anchors at bottom centre and shows them in an
            // info window on tap.
            Column(
                Modifier.offset { IntOffset(at.x.roundToInt() - 12.dp.roundToPx(), at.y.roundToInt() - 12.dp.roundToPx()) },
                horizontalAlignment = Alignment.Start,
            ) {
                val icon = marker.icon
                if (icon != null) {
                    Image(icon.bitmap.asImageBitmap(), marker.title, Modifier.size(24.dp).rotate(marker.rotation))
                } else {
                    Box(Modifier.size(24.dp).background(Color(0xFFD32F2F), CircleShape))
                }
                marker.title?.let { Text(it, color = Color(0xFF1A1A1A), fontSize = 12.sp) }
                marker.snippet?.let { Text(it, color = Color(0xFF424242), fontSize = 10.sp) }
            }
        }
    }
}

@Composable
fun Marker(
    state: MarkerState = remember { MarkerState() },
    anchor: Offset = Offset(0.5f, 1.0f),
    flat: Boolean = false,
    icon: BitmapDescriptor? = null,
    rotation: Float = 0.0f,
    snippet: String? = null,
    title: String? = null,
) {
    val mapContent = LocalMapContent.current ?: return
    val spec = remember(state, icon, rotation, snippet, title) { MarkerSpec(state, title, snippet, icon, rotation) }
    DisposableEffect(mapContent, spec) {
        mapContent.markers.add(spec)
        onDispose { mapContent.markers.remove(spec) }
    }
}

@Composable
fun Polyline(
    points: List<LatLng>,
    color: Color = Color.Black,
    endCap: Cap? = null,
    jointType: Int = JointType.DEFAULT,
    startCap: Cap? = null,
    width: Float = 10f,
    zIndex: Float = 0f,
) {
    val mapContent = LocalMapContent.current ?: return
    val spec = remember(points, color, endCap, jointType, width, zIndex) {
        PolylineSpec(points, color, width, endCap?.strokeCap ?: StrokeCap.Butt,
            if (jointType == JointType.ROUND) StrokeJoin.Round else StrokeJoin.Miter, zIndex)
    }
    DisposableEffect(mapContent, spec) {
        mapContent.polylines.add(spec)
        onDispose { mapContent.polylines.remove(spec) }
    }
}
