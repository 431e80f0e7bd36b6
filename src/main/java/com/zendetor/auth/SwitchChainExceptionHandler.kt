/*
 * Coroutine exception handler for chain switching: an uncaught exception in its coroutine is
 * discarded and a bare failure is posted to the callback on the main looper.
 */
package com.zendetor.auth

import android.os.Handler
import android.os.Looper

import com.zendetor.base.model.ResultCallback

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

class SwitchChainExceptionHandler(val callback: ResultCallback) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Handler(Looper.getMainLooper()).post(SwitchChainFailureRunnable(callback))
    }

}
