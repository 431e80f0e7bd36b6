// Stand-in for the maker's base library (com.zendetor.base.data), which no registry serves: the results
// of signing and of web pages, and the callback that carries them.
package com.zendetor.base.data

import androidx.annotation.Keep

/** One signature, or for a sent transaction its hash. */
@Keep
data class SignOutput(val signature: String)

/** The signatures of several transactions, in the order they were given. */
@Keep
data class SignAllOutput(val signatures: List<String>)

/** What a web page of the SDK reported when it closed. */
@Keep
data class WebOutput(val data: String? = null)

@Keep
interface WebServiceCallback<T> {
    fun success(output: T)
    fun failure(errMsg: ErrorInfo)
}
