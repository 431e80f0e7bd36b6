// Stand-in for the maker's base library (com.zendetor.base.iaa), which no registry serves: the
// smart-account (ERC-4337) service behind ParticleNetwork.getAAService(). The built-in one asks the
// EVM JSON-RPC endpoint (method "aa_getSmartAccount", params [ownerAddress]) and caches the answers.
package com.zendetor.base.iaa

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zendetor.base.ParticleNetwork
import com.zendetor.base.model.SmartAccountInfo
import com.zendetor.base.utils.NetworkUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

interface AAService {
    fun isAAModeEnable(): Boolean
    fun enableAAMode()
    fun disableAAMode()

    /** The smart account address of [eoaAddress] when it is already known, else null. */
    fun getSmartAddress(eoaAddress: String): String?

    suspend fun getSmartAccount(eoaAddress: String): SmartAccountInfo?
}

class RpcAAService : AAService {
    private var enabled = false
    private val cache = ConcurrentHashMap<String, SmartAccountInfo>()

    override fun isAAModeEnable(): Boolean = enabled

    override fun enableAAMode() {
        enabled = true
    }

    override fun disableAAMode() {
        enabled = false
    }

    private fun key(eoaAddress: String) = "${ParticleNetwork.getChainId()}:${eoaAddress.lowercase()}"

    override fun getSmartAddress(eoaAddress: String): String? = cache[key(eoaAddress)]?.smartAccountAddress

    override suspend fun getSmartAccount(eoaAddress: String): SmartAccountInfo? {
        cache[key(eoaAddress)]?.let { return it }
        val body = JsonObject().apply {
            addProperty("jsonrpc", "2.0")
            addProperty("id", 1)
            addProperty("method", "aa_getSmartAccount")
            add("params", com.google.gson.JsonArray().apply { add(eoaAddress) })
        }.toString()
        val url = ParticleNetwork.serverUrl("https://rpc.auth-service.example") + "/evm-chain?chainId=" +
            ParticleNetwork.getChainId()
        val request = Request.Builder().url(url)
            .post(body.toRequestBody("application/json".toMediaType())).build()
        val text = withContext(Dispatchers.IO) {
            NetworkUtil.getOkHttpClient().newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                response.body?.string() ?: ""
            }
        }
        val json = JsonParser.parseString(text).asJsonObject
        json.get("error")?.takeUnless { it.isJsonNull }?.let { throw IOException(it.toString()) }
        val result = json.get("result")?.takeUnless { it.isJsonNull } ?: return null
        val info = Gson().fromJson(result, SmartAccountInfo::class.java)
        cache[key(eoaAddress)] = info
        return info
    }
}
