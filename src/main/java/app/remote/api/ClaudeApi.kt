/*
 * Retrofit interface that POSTs a request body to v1/messages and decodes the reply.
 */
package app.remote.api

import retrofit2.http.Body
import retrofit2.http.POST

import com.raltadex.app.data.model.ClaudeRequest
import com.raltadex.app.data.model.ClaudeResponse

interface ClaudeApi {

    @POST("v1/messages")
    suspend fun sendMessage(@Body request: ClaudeRequest): ClaudeResponse
}
