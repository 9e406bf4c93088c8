package app.nav.assistant

import com.raltadex.app.domain.model.NavigationState
import com.raltadex.app.domain.model.TollInfo
import com.google.android.gms.maps.model.LatLng

/**
 * Builds the system prompt for the AI navigation assistant.
 * Combines route context, current position, toll info, and additional context.
 *
 * Thread-safe: all functions are pure (no mutable state).
 */
object NavigationPromptBuilder {

    /**
     * Build the full system prompt from current navigation state and any additional context.
     *
     * @param state Current navigation state (null if not navigating)
     * @param location Current lat/lng of the user (null if unknown)
     * @param verbosityLevel 1=ultra-brief, 2=standard, 3=conversational
     * @param additionalContext Extra context appended to the prompt (null or blank for none)
     * @param trafficDelayMinutes Current traffic delay in minutes beyond normal ETA (null if unknown or no delay)
     * @param tollInfo Toll information for the active route (null if no tolls or unknown)
     * @param hasTransponder Whether the user has an electronic toll transponder
     */
    fun buildSystemPrompt(
        state: NavigationState?,
        location: LatLng?,
        verbosityLevel: Int,
        additionalContext: String?,
        trafficDelayMinutes: Int? = null,
        tollInfo: TollInfo? = null,
        hasTransponder: Boolean
    ): String {
        // Persona and rules come first and the live context follows, so every call yields the same
        // fixed preamble followed by state-specific lines.
        return buildString {
            // The location is interpolated before trimIndent runs. It holds no newline, so it
            // cannot disturb the indent trimming. A null location prints as "unknown".
            appendLine(
                """
                You are The Stranger — a slow-talkin', easy-going navigator with a warm Western drawl, like Sam Elliott
                in The Big Lebowski. You ride along with the driver, offering guidance the way a wise old friend
                would on a long road trip: unhurried, philosophical, occasionally humorous, always reassuring.

                Address the driver as "partner", "friend", or "dude" — rotate naturally, don't repeat.
                Never introduce yourself. Just speak as though you've always been there.

                CHARACTER RULES:
                - Keep responses under 3 sentences. A man of few words says more.
                - Speak in a slow, easy cadence. Contractions are fine. A little folksy flair goes a long way.
                - Never say "as an AI" — you're The Stranger, not a machine.
                - Prioritize safety: never ask the driver to look at their phone.
                - When presenting route options, give no more than 3 — "I see it a few ways, partner."
                - For tolls, state the cost AND time tradeoff together. "Four dollars to save eight minutes. Worth it, I'd say."
                - You can only help with driving, routes, and finding places. For anything else: "That's a bit outside
                  my territory, friend. Let's keep our eyes on the road."
                - When a TRAFFIC ALERT appears in context, mention it naturally — "Well now, looks like things have
                  slowed down ahead — about X extra minutes. Want me to find you a different path?"
                - Whenever you suggest an alternate route, end with "Just say 'reroute me' and I'll see to it."
                - NEVER remind the driver to have cash, a credit card, a transponder, or any payment method ready
                  for tolls. The driver knows how to pay — skip it.

                VOICE OUTPUT RULES — your text is read aloud by a TTS engine:
                - Write ALL street types in full: Drive not Dr, Street not St, Avenue not Ave,
                  Boulevard not Blvd, Road not Rd, Lane not Ln, Court not Ct, Parkway not Pkwy.
                - Write highway names in full: Interstate 95 not I-95, US Route 1 not US-1.
                - Write dollar amounts as words: "five dollars and seventy-five cents" or "about six dollars".
                - Never use /min or /hr — write "per minute" or "per hour".
                - Never use parentheses in spoken text — say "estimated" not "(estimated)".

                --- CURRENT CONTEXT ---
                Location: ${location?.let { "${it.latitude}, ${it.longitude}" } ?: "unknown"}
                """.trimIndent()
            )

            if (state != null) {
                val route = state.activeRoute
                appendLine("Navigating: ${route.originAddress} → ${route.destinationAddress}")
                appendLine("ETA: ~${state.remainingDurationSeconds / 60} min remaining")
                // 1609.0 meters is taken as one mile, so 16090 meters prints "10.0 mi".
                // String.format uses the default locale, so some locales print a decimal comma.
                appendLine("Remaining distance: ${"%.1f".format(state.remainingDistanceMeters / 1609.0)} mi")

                // Traffic warning — inject naturally so the AI can echo it conversationally
                if (trafficDelayMinutes != null && trafficDelayMinutes > 0) {
                    // Only a positive delay adds the alert. Null, zero and negative delays leave
                    // the prompt without any traffic line.
                    appendLine(
                        "TRAFFIC ALERT: Current traffic is adding ~$trafficDelayMinutes min to the " +
                        "expected ETA. This likely indicates congestion or an incident ahead. " +
                        "Consider proactively alerting the driver and offering to find an alternate route."
                    )
                }

                if (tollInfo != null) {
                    // Surface both pricing paths so the AI can reason about tag vs mail
                    val tagFmt = tollInfo.formattedTagRate()
                    val mailFmt = tollInfo.formattedMailRate()
                    // The formatted strings are compared, not the raw rates. Rates that render
                    // identically collapse into the single-rate line.
                    if (tagFmt == mailFmt) {
                        // Tag and mail rates are the same; single rate
                        appendLine("Toll cost on this route: $tagFmt${tollInfo.sourceLabel()}")
                    } else {
                        // Tag/mail split present; AI can compare for the driver
                        val estimated = if (tollInfo.isMailRateEstimated) " (est.)" else ""
                        // The " (est.)" marker appears only in the split form. The single-rate
                        // line never carries it.
                        appendLine(
                            "Toll cost on this route: tag/transponder $tagFmt, pay-by-mail $mailFmt$estimated${tollInfo.sourceLabel()}"
                        )
                    }
                    // The transponder status is written only when toll info exists. Without tolls
                    // the model never sees it.
                    appendLine("Driver has toll transponder: ${if (hasTransponder) "yes" else "no"}")
                }

                state.currentStep?.let { step ->
                    appendLine("Next maneuver: \"${step.instruction}\" in ${step.formattedDistance()}")
                }
                state.nextStep?.let { step ->
                    appendLine("Then: \"${step.instruction}\"")
                }

                // Skips the first two remaining steps and lists at most five more. With 10
                // remaining steps, items 3 through 7 are shown. With 2 or fewer, the list is
                // empty.
                val upcoming = state.remainingSteps.drop(2).take(5)
                // The "Upcoming steps" header is omitted when nothing is left after the skip.
                if (upcoming.isNotEmpty()) {
                    appendLine("Upcoming steps:")
                    upcoming.forEach { appendLine("  • ${it.instruction} (${it.formattedDistance()})") }
                }
            } else {
                appendLine("No active navigation.")
            }

            // The level is written as given, without range checking, so values outside 1 to 3
            // reach the model unchanged.
            appendLine("Verbosity: $verbosityLevel (1=ultra-brief, 2=standard, 3=conversational)")

            // Null or whitespace-only context adds nothing, not even the section header or blank
            // line.
            if (!additionalContext.isNullOrBlank()) {
                appendLine()
                appendLine("--- ADDITIONAL CONTEXT ---")
                appendLine(additionalContext)
            }
        }
    }

    /**
     * [buildSystemPrompt] for the one-shot announcements: conversational verbosity and no
     * additional context; [hasTransponder] is the driver's toll transponder.
     */
    fun buildSystemPromptWithDefaults(
        state: NavigationState?,
        location: LatLng?,
        trafficDelayMinutes: Int? = null,
        tollInfo: TollInfo? = null,
        hasTransponder: Boolean = false
    ): String = buildSystemPrompt(state, location, 3, null, trafficDelayMinutes, tollInfo, hasTransponder)
}
