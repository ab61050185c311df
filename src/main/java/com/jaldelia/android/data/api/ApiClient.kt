/*
 * Builds a Retrofit ApiService whose requests pass through an OkHttp client that adds auth and
 * Accept headers and logs basic call details, with kotlinx.serialization converting JSON. Each
 * create call builds a fresh client and captures the token at that moment, so a changed token
 * needs a new create call.
 */
package com.jaldelia.android.data.api

import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import kotlinx.serialization.json.Json
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

object ApiClient {
    /**
     * Decoding ignores fields the models don't declare, and with explicitNulls off, null
     * properties are left out of encoded request bodies.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
        isLenient = true
    }

    fun create(baseUrl: String, token: String): ApiService {
        val authInterceptor = Interceptor { chain ->
            val request = chain.request().newBuilder()
                .apply {
                    // A blank token means no Authorization header is sent at all.
                    if (!token.isBlank()) addHeader("Authorization", "Bearer $token")
                    addHeader("Accept", "application/json")
                }
                .build()
            chain.proceed(request)
        }
        val logging = HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BASIC }
        val client = OkHttpClient.Builder()
            .addInterceptor(authInterceptor)
            .addInterceptor(logging)
            .build()

        return Retrofit.Builder()
            .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
            .client(client)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
            .create(ApiService::class.java)
    }
}
