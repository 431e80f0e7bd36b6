/*
 * Callback that reports success with no payload, or failure with an ErrorInfo.
 */
package com.zendetor.auth.data

import androidx.annotation.Keep
import com.zendetor.base.data.ErrorInfo

@Keep
interface MasterPwdServiceCallback {

    fun success()

    fun failure(errMsg: ErrorInfo)
}
