/*
 * Snapshot of progress along a route, from which the current and next steps and the remaining
 * distance and time are derived on each read.
 */
package com.raltadex.app.domain.model

import com.google.android.gms.maps.model.LatLng

data class NavigationState(
    val activeRoute: Route,
    val currentStepIndex: Int = 0,
    val userLocation: LatLng,
    val distanceToNextStepMeters: Int = 0,
    val isNavigating: Boolean = true
) {
    val currentStep: RouteStep?
        get() = activeRoute.steps.getOrNull(currentStepIndex)

    val nextStep: RouteStep?
        get() = activeRoute.steps.getOrNull(currentStepIndex + 1)

    val remainingSteps: List<RouteStep>
        get() = activeRoute.steps.drop(currentStepIndex)

    val remainingDistanceMeters: Int
        get() = distanceToNextStepMeters +
                remainingSteps.drop(1).sumOf { it.distanceMeters }

    val remainingDurationSeconds: Int
        get() {
            val step = currentStep ?: return remainingSteps.sumOf { it.durationSeconds }
            // Scales the current step's time by the share of its distance still left: 300 m left
            // of a 1200 m, 240 s step gives 60 s. The floor of 1 avoids dividing by zero.
            val stepFraction = distanceToNextStepMeters.toDouble() / step.distanceMeters.coerceAtLeast(1)
            val currentStepSeconds = (stepFraction * step.durationSeconds).toInt()
            return currentStepSeconds + remainingSteps.drop(1).sumOf { it.durationSeconds }
        }

    val isLastStep: Boolean get() = currentStepIndex >= activeRoute.steps.lastIndex
}
