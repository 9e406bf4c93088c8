/*
 * Declaration order sets the order of the settings screen's radio rows, which walk entries in
 * turn.
 */
package app.settings

/** A toll-avoidance choice on the settings screen; [type] is what UserPreferences.avoidanceMode stores. */
enum class TollPreference(val type: String, val label: String) {
    SMART("SMART", "Smart: tolls when they are worth it"),
    FASTEST("FASTEST", "Always the fastest route"),
    ALWAYS_AVOID("ALWAYS_AVOID", "Always avoid tolls"),
}
