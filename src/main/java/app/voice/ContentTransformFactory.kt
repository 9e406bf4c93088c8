package app.voice

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import com.raltadex.app.domain.model.POI

// Cross-fade between voice states: 200 ms fade in, 150 ms fade out.
internal fun AnimatedContentTransitionScope<VoiceState>.ContentTransformFactory(): ContentTransform =
    fadeIn(tween(200)) togetherWith fadeOut(tween(150))

// Half of the given value.
internal val HalfOffsetIn: (Int) -> Int = { it / 2 }

// Half of the given value.
internal val HalfOffsetOut: (Int) -> Int = { it / 2 }

/**
 * Ignores every POI passed to it.
 */
internal val NoOpPOISelected: (POI) -> Unit = {}
