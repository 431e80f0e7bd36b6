/*
 * Describes a JSON-RPC 2.0 call; unless an id is passed, each instance gets a fresh random UUID
 * string, lowercased, as its id.
 */
package com.zendetor.auth.data.req

import androidx.annotation.Keep
import java.util.Locale
import java.util.UUID

@Keep
data class JsonRpcRequest(
    val method: String,
    val params: List<Any>? = null,
    val id: String = UUID.randomUUID().toString().lowercase(Locale.US),
    val jsonrpc: String = "2.0"
)
