/*
 * Lists congestion levels in declaration order: UNKNOWN, then CLEAR rising to SEVERE.
 */
package com.raltadex.app.domain.model

/**
 * Traffic congestion classification.
 */
enum class TrafficLevel {
    UNKNOWN,
    CLEAR,
    MODERATE,
    HEAVY,
    SEVERE
}
