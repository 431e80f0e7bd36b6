/*
 * Wraps the auth API in a singleton that builds one OkHttp client and one Retrofit instance on
 * first use, and exposes suspend calls to callers. The login-type calls and loginCognito store the
 * returned data through AuthCorePersist before returning it, so persisted state changes only when
 * the request succeeds. The other calls either return the response unchanged or reduce it to its
 * success flag. Errors from the network or the interceptors reach the caller as exceptions.
 */
package com.zendetor.auth.api

import android.util.Log
import com.google.gson.GsonBuilder
import com.moczul.ok2curl.CurlInterceptor
import com.moczul.ok2curl.logger.Logger
import com.zendetor.auth.api.interceptor.ParticleApiErrorInterceptor
import com.zendetor.auth.api.interceptor.ParticleCredentialsInterceptor
import com.zendetor.auth.data.CognitoResult
import com.zendetor.auth.data.PaymentVerify
import com.zendetor.auth.data.UserData
import com.zendetor.auth.data.req.LoginReq
import com.zendetor.auth.data.req.SocialLoginReq
import com.zendetor.auth.data.req.ThirdpartyAuthUrlReq
import com.zendetor.auth.data.req.ThirdpartyAuthUrlResp
import com.zendetor.auth.data.req.UpdateUserWalletsReq
import com.zendetor.auth.persist.AuthCorePersist
import com.zendetor.base.ParticleNetwork
import com.zendetor.auth.data.req.CodeReq
import com.zendetor.base.utils.NetworkUtil
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ParticleApi {

    /**
     * Runs on first access to the object, so isDebug is read only once and later changes do not
     * rebuild the client.
     */
    init {
        initNetworkClient()
    }

    private lateinit var api: API

    private fun initNetworkClient() {
        // Application interceptors run in the order they are added, so credentials are applied
        // first, then the error interceptor. In debug builds the loggers see each request after
        // both have handled it.
        val builder: OkHttpClient.Builder =
            NetworkUtil.getOkHttpClient().newBuilder()
                .addInterceptor(ParticleCredentialsInterceptor())
                .addInterceptor(ParticleApiErrorInterceptor())

        if (ParticleNetwork.isDebug()) {
            val logInterceptor = HttpLoggingInterceptor()
            logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY)
            builder.addInterceptor(logInterceptor)
            builder.addInterceptor(CurlInterceptor(object : Logger {
                override fun log(message: String) {
                    Log.v("Ok2Curl", message)
                }
            }))
        }

        val client: OkHttpClient = builder.build()
        // The default host goes through ParticleNetwork.serverUrl, and the result is the base URL
        // for every endpoint.
        api = getRetrofit(ParticleNetwork.serverUrl("https://api.auth-service.example"), client).create(API::class.java)
    }

    suspend fun loginWithThirdParty(jwt: String): UserData {
        // The provider is fixed to "jwt", and the token travels in the thirdparty_code field.
        val userInfo = api.loginWithThirdParty("jwt", jwt)
        AuthCorePersist.saveUserInfo(userInfo)
        return userInfo
    }

    suspend fun loginWithThirdParty(req: SocialLoginReq): UserData {
        val userInfo = api.loginWithThirdPartyV2(req.provider, req.thirdpartyCode, req.nonce)
        AuthCorePersist.saveUserInfo(userInfo)
        return userInfo
    }

    /**
     * 发送验证码
     */
    suspend fun code(codeReq: CodeReq): Boolean {
        // A failed request throws instead of returning false, so false only comes from a body
        // whose success flag is false.
        return api.code(codeReq).success
    }

    /**
     * 登录
     */
    suspend fun login(loginReq: LoginReq): UserData {
        // If the call throws, saveUserInfo is skipped and the stored user stays as it was.
        val userInfo = api.login(loginReq)
        AuthCorePersist.saveUserInfo(userInfo)
        return userInfo
    }

    /**
     * 退出登陆
     */
    suspend fun logout(token: String): Boolean {
        return api.logout(token).success
    }

    /**
     * 更新用户信息的钱包信息
     */
    suspend fun updateUserWallets(userUuid: String, payload: UpdateUserWalletsReq): Boolean {
        return api.updateUserWallets(userUuid, payload).success
    }

    /**
     * 获取 Cognito 信息
     */
    suspend fun loginCognito(): CognitoResult {
        val cognitoResult = api.loginCognito()
        AuthCorePersist.updateCognitoResult(cognitoResult)
        return cognitoResult
    }

    /**
     * 同步用户信息
     */
    suspend fun syncUserInfo(userUuid: String): UserData {
        // Unlike the login calls, this does not persist the fetched user.
        return api.syncUserInfo(userUuid)
    }

    /**
     * 交易验证
     */
    suspend fun verifyPayment(passwordHash: String): PaymentVerify {
        return api.verifyPayment(passwordHash)
    }

    /**
     * 获取第三方授权链接
     */
    suspend fun thirdpartyAuthUrl(req: ThirdpartyAuthUrlReq): ThirdpartyAuthUrlResp {
        return api.thirdpartyAuthUrl(req)
    }

    private fun getRetrofit(url: String, client: OkHttpClient): Retrofit {
        // Gson runs with default settings, so JSON keys map to field names unless the data classes
        // rename them.
        return Retrofit.Builder().baseUrl(url)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
            .build()
    }

}
