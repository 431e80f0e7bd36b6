/*
 * Builds an AuthParam from a signed-in user's token and mac key, the project identifiers from
 * ParticleNetwork, a fixed version string, the device id and an optional payment token.
 */
package com.zendetor.auth.ext

import com.zendetor.auth.data.UserData
import com.zendetor.base.ParticleNetwork
import com.zendetor.base.utils.DeviceUtils
import com.zendetor.mpc.data.AuthParam

fun AuthParam.Companion.from(userData: UserData, paymentToken: String? = null): AuthParam {
    // Arguments are positional, so their order must match AuthParam's constructor.
    return AuthParam(
        userData.token,
        ParticleNetwork.getProjectUUID(),
        ParticleNetwork.getProjectClientID(),
        ParticleNetwork.getProjectAppUUID(),
        "android_2.1.6",
        DeviceUtils.getDeviceId(),
        userData.macKey,
        paymentToken
    )
}
