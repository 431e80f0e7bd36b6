/*
 * Builds one Retrofit RPC client per server url and, for each request, picks its EVM or Solana
 * method from the current chain. The generic request decodes the raw JsonElement result into the
 * caller's type and keeps the id, version and error unchanged.
 */
package com.zendetor.auth.api

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.zendetor.auth.data.req.JsonRpcRequest
import com.zendetor.auth.data.req.JsonRpcResponse
import com.zendetor.base.ParticleNetwork
import com.zendetor.base.utils.NetworkUtil
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * JSON-RPC to the chain node. The endpoint follows the current chain (/evm-chain for EVM chains,
 * /solana otherwise) and every call carries the current chain id as the chainId query parameter.
 */
object RPCApi {

    private var baseUrl: String? = null
    /**
     * api() assigns this before it sets baseUrl, and it is read only through api().
     */
    private lateinit var rpc: RPC

    @PublishedApi
    internal val gson = GsonBuilder().create()

    /**
     * Result left raw, for callers that parse it themselves.
     */
    suspend fun request(payload: JsonRpcRequest): JsonRpcResponse<JsonElement> {
        val api = api()
        // The chain is read on each call, so switching chains between calls changes the endpoint
        // without rebuilding the client.
        return if (ParticleNetwork.isEvmChain()) api.evmRpc(payload) else api.solanaRpc(payload)
    }

    /**
     * Result converted to T.
     */
    @JvmName("requestAs")
    suspend inline fun <reified T> request(payload: JsonRpcRequest): JsonRpcResponse<T> {
        val response: JsonRpcResponse<JsonElement> = rawRequest(payload)
        val result: T? = response.result?.let {
            // A JsonElement result is returned as it is. For any other type, the reified type
            // token keeps generic arguments, so List<String> decodes to a list of strings.
            if (it is T) it else gson.fromJson<T>(it, object : TypeToken<T>() {}.type)
        }
        return JsonRpcResponse(response.id, response.jsonrpc, response.error, result)
    }

    @PublishedApi
    internal suspend fun rawRequest(payload: JsonRpcRequest): JsonRpcResponse<JsonElement> =
        request(payload)

    /**
     * Built again when the server setting changes.
     */
    @Synchronized
    private fun api(): RPC {
        val url = ParticleNetwork.serverUrl("https://rpc.auth-service.example")
        // baseUrl starts as null, so the first call always builds the client.
        if (url != baseUrl) {
            // The interceptor reads the chain id as each request is sent, not when the client is
            // built.
            val chainIdInterceptor = Interceptor { chain ->
                val request = chain.request()
                val httpUrl = request.url.newBuilder()
                    .addQueryParameter("chainId", ParticleNetwork.getChainId().toString())
                    .build()
                chain.proceed(request.newBuilder().url(httpUrl).build())
            }
            val builder: OkHttpClient.Builder =
                NetworkUtil.getOkHttpClient().newBuilder().addInterceptor(chainIdInterceptor)
            if (ParticleNetwork.isDebug()) {
                val logInterceptor = HttpLoggingInterceptor()
                logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY)
                builder.addInterceptor(logInterceptor)
            }
            // rpc is set before baseUrl, so if building throws, baseUrl keeps its old value and
            // the next call tries again.
            rpc = Retrofit.Builder()
                .baseUrl(url)
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(RPC::class.java)
            baseUrl = url
        }
        return rpc
    }
}
