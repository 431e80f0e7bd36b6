/*
 * Prepares a transaction object for the remote buildTransaction RPC call: it strips every key
 * outside txParams, adds a default originEnergyLimit when there is no recipient and a default gas
 * when call data is present, sends the object as the single parameter, and returns the response's
 * transaction object.
 */
package com.zendetor.auth.utils

import com.google.gson.JsonObject
import com.zendetor.auth.api.RPCApi
import com.zendetor.auth.data.req.JsonRpcRequest
import com.zendetor.mpc.data.RPCException

object TronUtils {
    private val txParams = listOf<String>(
        "from",
        "to",
        "value",
        "data",
        "gas",
        "originEnergyLimit",
        "name",
        "abi",
        "consumeUserResourcePercent",
        "tokenId",
        "tokenValue",
    )

    suspend fun buildTransaction(txData: JsonObject): JsonObject {
        val removedKeyList = mutableListOf<String>()
        txData.keySet().forEach {
            if (!txParams.contains(it)) {
                removedKeyList.add(it)
            }
        }
        // Keys are collected first and removed afterwards because removing during the keySet
        // iteration would break that loop; txData is changed in place, so the caller's object
        // loses those keys too.
        removedKeyList.forEach {
            txData.remove(it)
        }
        if (!txData.has("to") && !txData.has("originEnergyLimit")) {
            txData.addProperty("originEnergyLimit", 100_000_000_000_000_000L)
        }
        if (txData.has("data")) {
            val dataFiled = txData.get("data").asString
            // A bare "0x" has length 2 and adds no gas.
            if (dataFiled.length > 2 && !txData.has("gas")) {
                txData.addProperty("gas", "0x" + 35_700_000.toString(16))
            }
        }
        val request = JsonRpcRequest(
            method = "buildTransaction",
            params = listOf(txData)
        )
        val rpc = RPCApi.request(request)
        if (rpc.error != null) {
            throw RPCException(rpc.error.message, rpc.error.code)
        }
        return requireNotNull(rpc.result).asJsonObject.getAsJsonObject("transaction")
    }
}
