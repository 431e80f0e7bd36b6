/*
 * Runnable that calls the callback's failure with no error details.
 */
package com.zendetor.auth

import com.zendetor.base.model.ResultCallback

internal class SwitchChainFailureRunnable(val callback: ResultCallback) : Runnable {
    override fun run() {
        callback.failure()
    }

}
