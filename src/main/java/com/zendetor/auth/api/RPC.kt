/*
 * Declares Retrofit JSON-RPC endpoints for Solana and EVM chains, leaving each response result as
 * an untyped JsonElement.
 */
package com.zendetor.auth.api

import com.google.gson.JsonElement
import com.zendetor.auth.data.req.JsonRpcRequest
import com.zendetor.auth.data.req.JsonRpcResponse
import retrofit2.http.Body
import retrofit2.http.POST

interface RPC {

    @POST("/solana")
    suspend fun solanaRpc(@Body body: JsonRpcRequest): JsonRpcResponse<JsonElement>

    @POST("/evm-chain")
    suspend fun evmRpc(@Body body: JsonRpcRequest): JsonRpcResponse<JsonElement>

}
