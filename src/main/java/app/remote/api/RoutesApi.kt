package app.remote.api

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

import com.raltadex.app.data.model.ComputeRoutesRequest
import com.raltadex.app.data.model.ComputeRoutesResponse

/**
 * Route computation; key and field mask are sent as X-Goog-Api-Key + X-Goog-FieldMask headers.
 */
interface RoutesApi {

    /**
     * The path is relative to the Retrofit base URL, unlike PlacesApi, which takes a full URL on
     * each call.
     */
    @POST("directions/v2:computeRoutes")
    suspend fun computeRoutes(
        @Header("X-Goog-Api-Key")   apiKey:    String,
        @Header("X-Goog-FieldMask") fieldMask: String,
        @Body                       request:   ComputeRoutesRequest
    ): ComputeRoutesResponse
}
