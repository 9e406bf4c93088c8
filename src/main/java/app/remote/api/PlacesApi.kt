package app.remote.api

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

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
}
