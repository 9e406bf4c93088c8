/*
 * Holds process-wide service addresses and keys as plain vars with no synchronization. Readers
 * copy a value when they use it, so a change only reaches clients built, or requests made, after
 * it.
 */
package di

/**
 * Addresses and keys of the remote services, in one place. BaseApplication reads them when it
 * first builds each client; the tests and the start command point them at the replacement server
 * before that ([pointAllAt]).
 */
object ServiceSettings {
    var mapsBaseUrl = "https://maps.googleapis.com/"
    var routesBaseUrl = "https://routes.googleapis.com/"
    var placesBaseUrl = "https://places.googleapis.com/"
    var claudeBaseUrl = "https://api.anthropic.com/"
    var elevenLabsBaseUrl = "https://api.elevenlabs.io/"
    var googleApiKey = ""
    var claudeApiKey = ""
    var elevenLabsApiKey = ""

    /**
     * Moves only the base addresses; the three keys keep their values.
     */
    fun pointAllAt(baseUrl: String) {
        mapsBaseUrl = baseUrl
        routesBaseUrl = baseUrl
        placesBaseUrl = baseUrl
        claudeBaseUrl = baseUrl
        elevenLabsBaseUrl = baseUrl
    }
}
