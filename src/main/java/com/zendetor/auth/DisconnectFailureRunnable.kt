/*
 * Runnable that calls the given callback's no-argument failure when run.
 */
package com.zendetor.auth

import com.zendetor.base.model.ResultCallback

internal class DisconnectFailureRunnable(private val callback: ResultCallback) : Runnable {
    override fun run() {
        callback.failure()
    }
}
