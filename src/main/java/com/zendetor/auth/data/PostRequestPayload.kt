/*
 * Request envelope holding an id, a method name and optional params of type T.
 */
package com.zendetor.auth.data

import androidx.annotation.Keep

@Keep
data class PostRequestPayload<T>(val id: String, val method: String, val params: T?)
