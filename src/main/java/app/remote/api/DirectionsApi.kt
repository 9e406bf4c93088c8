/*
 * Retrofit interface for GET requests to the JSON directions endpoint, with origin, destination
 * and key passed as query parameters. Unset parameters default to driving mode, the best_guess
 * traffic model, a departure time of now and metric units.
 */
package app.remote.api

import retrofit2.http.GET
import retrofit2.http.Query

import com.raltadex.app.data.model.DirectionsResponse

interface DirectionsApi {

    /**
     * Retrofit leaves out a query parameter whose value is null. So when waypoints or avoid is not
     * given, that parameter does not appear in the URL at all.
     */
    @GET("maps/api/directions/json")
    suspend fun getDirections(
        @Query("origin")         origin:        String,
        @Query("destination")    destination:   String,
        @Query("waypoints")      waypoints:     String? = null,
        @Query("key")            apiKey:        String,
        @Query("mode")           mode:          String  = "driving",
        @Query("avoid")          avoid:         String? = null,
        @Query("traffic_model")  trafficModel:  String  = "best_guess",
        @Query("departure_time") departureTime: String  = "now",
        @Query("units")          units:         String  = "metric"
    ): DirectionsResponse

    /**
     * Calls the same path as getDirections but has no waypoints parameter. The Boolean
     * alternatives, true by default, is sent as the text true or false.
     */
    @GET("maps/api/directions/json")
    suspend fun getDirectionsWithAlternatives(
        @Query("origin")         origin:        String,
        @Query("destination")    destination:   String,
        @Query("key")            apiKey:        String,
        @Query("mode")           mode:          String  = "driving",
        @Query("alternatives")   alternatives:  Boolean = true,
        @Query("avoid")          avoid:         String? = null,
        @Query("traffic_model")  trafficModel:  String  = "best_guess",
        @Query("departure_time") departureTime: String  = "now",
        @Query("units")          units:         String  = "metric"
    ): DirectionsResponse
}
