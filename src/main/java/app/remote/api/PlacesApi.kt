package app.remote.api

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Url

import com.raltadex.app.data.model.AutocompleteRequest
import com.raltadex.app.data.model.AutocompleteResponse
import com.raltadex.app.data.model.NearbyPlace
import com.raltadex.app.data.model.PlacesNearbyRequest
import com.raltadex.app.data.model.PlacesNearbyResponse

/**
 * Nearby places search; [url] is the full endpoint URL,
 * required headers: X-Goog-Api-Key + X-Goog-FieldMask
 */
interface PlacesApi {

    @POST
    suspend fun searchNearby(
        @Url                        url:       String,
        @Header("X-Goog-Api-Key")   apiKey:    String,
        @Header("X-Goog-FieldMask") fieldMask: String,
        @Body                       request:   PlacesNearbyRequest
    ): PlacesNearbyResponse

    /** Place predictions for typed text; the path is relative to the Retrofit base URL. */
    @POST("v1/places:autocomplete")
    suspend fun autocomplete(
        @Header("X-Goog-Api-Key")   apiKey:    String,
        @Body                       request:   AutocompleteRequest
    ): AutocompleteResponse

    /** One place's details (name, address, location, types). */
    @GET("v1/places/{placeId}")
    suspend fun getPlace(
        @Path("placeId")            placeId:   String,
        @Header("X-Goog-Api-Key")   apiKey:    String,
        @Header("X-Goog-FieldMask") fieldMask: String
    ): NearbyPlace
}
