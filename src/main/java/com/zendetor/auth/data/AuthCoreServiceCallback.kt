/*
 * Callback that reports a result: a typed output on success, or an ErrorInfo on failure.
 */
package com.zendetor.auth.data

import androidx.annotation.Keep
import com.zendetor.base.data.ErrorInfo

@Keep
interface AuthCoreServiceCallback<T> {

    fun success(output: T)

    fun failure(errMsg: ErrorInfo)
}
