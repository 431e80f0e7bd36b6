/*
 * Sends the request held in AuthCore.codeReq through ParticleApi.code and reports the outcome to
 * AuthCore.sendCodeCallback on the main thread; the callback is read when reporting, so a null
 * callback drops the result.
 */
package com.zendetor.auth

import com.zendetor.auth.api.ParticleApi
import com.zendetor.base.data.ErrorInfo
import com.zendetor.mpc.data.ServerException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun sendCodeCoroutine() {
    try {
        // codeReq must be set beforehand; if it is null, the !! throws and the generic catch
        // reports it.
        val ret = ParticleApi.code(AuthCore.codeReq!!)
        if (ret) {
            withContext(Dispatchers.Main) {
                AuthCore.sendCodeCallback?.success()
            }
        } else {
            withContext(Dispatchers.Main) {
                AuthCore.sendCodeCallback?.failure(ErrorInfo("Send Failed", 5001))
            }
        }
    } catch (e: ServerException) {
        // ServerException is caught first so its own message and code reach the callback instead
        // of the generic 5001.
        e.printStackTrace()
        withContext(Dispatchers.Main) {
            AuthCore.sendCodeCallback?.failure(ErrorInfo(e.exceptionMessage, e.code))
        }
    } catch (e: Exception) {
        e.printStackTrace()
        withContext(Dispatchers.Main) {
            AuthCore.sendCodeCallback?.failure(ErrorInfo(e.message ?: "Send Failed", 5001))
        }
    }
}
