package com.zendetor.auth.api.interceptor

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.zendetor.mpc.data.ServerException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Turns an error answer of the auth API, {"error_code": .., "message": .., "extra": ..}, into a
 * ServerException carrying that code, message and extra. An error answer without that body gives
 * the HTTP status and reason instead.
 */
class ParticleApiErrorInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (response.isSuccessful) {
            return response
        }
        val body = response.body?.string().orEmpty()
        response.close()
        val error = try {
            JsonParser.parseString(body).takeIf { it.isJsonObject }?.asJsonObject
        } catch (e: Exception) {
            null
        }
        val code = error?.get("error_code")?.takeIf { it.isJsonPrimitive }?.asInt
        if (error == null || code == null) {
            throw ServerException(response.code, response.message.ifEmpty { body })
        }
        val message = error.get("message")?.takeIf { it.isJsonPrimitive }?.asString ?: response.message
        val extra: JsonElement? = error.get("extra")?.takeIf { !it.isJsonNull }
        throw ServerException(code, message, extra)
    }
}
