/*
 * Same two-outcome shape as AuthCoreServiceCallback: a typed output or an ErrorInfo.
 */
package com.zendetor.auth.data

import androidx.annotation.Keep
import com.zendetor.base.data.ErrorInfo

@Keep
interface AuthCoreSignCallback<T> {

    fun success(output: T)

    fun failure(errMsg: ErrorInfo)
}
