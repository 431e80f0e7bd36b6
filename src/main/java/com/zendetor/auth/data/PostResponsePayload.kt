/*
 * Response envelope holding an id, a nullable result of type T, and an error that is null unless
 * given.
 */
package com.zendetor.auth.data

import androidx.annotation.Keep
import com.zendetor.base.data.ErrorInfo

@Keep
data class PostResponsePayload<T>(val id: String, val result: T?, val error: ErrorInfo? = null)
