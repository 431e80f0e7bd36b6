/*
 * Logs the current user out on the server when one is stored, clears persisted auth state,
 * notifies every registered listener, then reports success on the main thread.
 */
package com.zendetor.auth

import com.zendetor.auth.api.ParticleApi
import com.zendetor.auth.persist.AuthCorePersist
import com.zendetor.base.model.ResultCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun disconnectCoroutine(callback: ResultCallback) {
    AuthCore.userInfo?.let {
        try {
            ParticleApi.logout(it.token)
        } catch (err: Exception) {
            // a failed server logout does not stop the local cleanup
        }
    }
    // Runs even when no user is stored.
    AuthCorePersist.logout()
    AuthCore.listeners.forEach {
        it.onDisconnect()
    }
    withContext(Dispatchers.Main) {
        disconnectSuccess(callback)
    }
}
