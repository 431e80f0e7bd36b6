package com.zendetor.auth

import com.zendetor.base.model.ResultCallback

/**
 * Notifies the callback of a successful disconnection from the ParticleAuthCore.
 *
 * @param callback The ResultCallback to be notified of the successful disconnection.
 */
internal suspend fun disconnectSuccess(callback: ResultCallback) {
    // There is no dispatcher switch, so success runs on the caller's coroutine thread.
    callback.success()
}
