package com.zendetor.auth.api.interceptor

import com.zendetor.auth.persist.AuthCorePersist
import com.zendetor.base.ParticleNetwork
import okhttp3.Credentials
import okhttp3.Interceptor
import okhttp3.Response

/**
 * A request marked with the header "Auth-Type: Basic" is sent with the project's credentials
 * (HTTP Basic, project UUID and client key) and without the marker. Any other request carries the
 * signed-in user's token as a Bearer token, when a user is signed in.
 */
class ParticleCredentialsInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        if (request.header("Auth-Type") == "Basic") {
            builder.removeHeader("Auth-Type")
            builder.header(
                "Authorization",
                Credentials.basic(ParticleNetwork.getProjectUUID(), ParticleNetwork.getProjectClientID())
            )
        } else {
            AuthCorePersist.getUserData()?.token?.let {
                builder.header("Authorization", "Bearer $it")
            }
        }
        return chain.proceed(builder.build())
    }
}
