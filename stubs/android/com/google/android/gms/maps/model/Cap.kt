// Stand-in for play-services-maps' line caps: how the GoogleMap stand-in ends a polyline.
package com.google.android.gms.maps.model

import androidx.compose.ui.graphics.StrokeCap

open class Cap internal constructor(internal val strokeCap: StrokeCap)

class RoundCap : Cap(StrokeCap.Round)

class SquareCap : Cap(StrokeCap.Square)
