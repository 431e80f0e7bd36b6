/*
 * Hands already obtained user data to AuthCore.connectImpl, which reports the result to
 * connectCallback.
 */
package com.zendetor.auth

import com.zendetor.auth.data.AuthCoreServiceCallback
import com.zendetor.auth.data.UserData
import com.zendetor.base.model.UserInfo

internal fun connectUserData(userData: UserData, connectCallback: AuthCoreServiceCallback<UserInfo>) {
    AuthCore.connectImpl(userData, connectCallback)
}
