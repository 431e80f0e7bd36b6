package com.zendetor.auth

import com.zendetor.base.data.ErrorInfo
import com.zendetor.base.model.UserInfo

/**
 * Receives auth session changes. onDisconnect may get a null error.
 */
interface IConnectListener {

    /**
     * on auth connect success
     */
    fun onConnect(userInfo: UserInfo)

    /**
     * on auth disconnect
     * [error] maybe null
     */
    fun onDisconnect(error: ErrorInfo? = null)
}
