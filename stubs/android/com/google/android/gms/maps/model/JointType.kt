// Stand-in for play-services-maps' JointType constants: how polyline segments are joined.
package com.google.android.gms.maps.model

object JointType {
    const val DEFAULT = 0
    const val ROUND = 2
}
