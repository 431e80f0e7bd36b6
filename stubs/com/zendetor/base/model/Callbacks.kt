// Stand-in for the maker's base library (com.zendetor.base.model), which no registry serves: the plain
// result callbacks the SDK takes and gives.
package com.zendetor.base.model

import com.zendetor.base.data.ErrorInfo

interface ResultCallback {
    fun success()

    /** Called without an error by the callers that have no details to give. */
    fun failure(errorInfo: ErrorInfo = ErrorInfo("failed", -1))
}

interface Result1Callback {
    fun success()
    fun failure(errMsg: ErrorInfo)
}
