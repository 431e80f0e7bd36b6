/*
 * Error part of a JSON-RPC reply: numeric code, message and optional raw JSON data.
 */
package com.zendetor.auth.data.req

import androidx.annotation.Keep
import com.google.gson.JsonElement

@Keep
data class JsonRpcError(
    val code: Int,
    val message: String,
    val data: JsonElement?
)
