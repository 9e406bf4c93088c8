/*
 * Names three traffic speed states, from normal flow to a jam.
 */
package com.raltadex.app.domain.model

enum class SpeedLevel { NORMAL, SLOW, TRAFFIC_JAM }
