package com.raltadex.app.domain.model

/**
 * A range of polyline points that share the same speed classification.
 *
 * @param startIndex  Start index of the segment
 * @param endIndex    End index of the segment
 * @param speed       Speed classification for this segment
 */
data class TrafficSegment(
    val startIndex: Int,
    val endIndex: Int,
    val speed: SpeedLevel
)
