/*
 * Declares the Retrofit interface for the auth server: login by credentials, sent code or
 * third-party provider, logout, user and wallet updates, Cognito config and payment password
 * checks. Every method is a suspend function, so callers get the parsed body directly, and a
 * non-2xx response is thrown as an exception instead of being returned. All paths start with a
 * slash, so Retrofit resolves them from the host root of the base URL.
 */
package com.zendetor.auth.api

import com.zendetor.auth.data.CognitoResult
import com.zendetor.auth.data.PaymentVerify
import com.zendetor.auth.data.SuccessResult
import com.zendetor.auth.data.UserData
import com.zendetor.auth.data.req.LoginReq
import com.zendetor.auth.data.req.ThirdpartyAuthUrlReq
import com.zendetor.auth.data.req.ThirdpartyAuthUrlResp
import com.zendetor.auth.data.req.UpdateUserWalletsReq
import com.zendetor.auth.data.req.CodeReq
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The Auth-Type header is set on only some methods, so client code that reads it can tell those
 * requests apart. loginCognito sends an empty dummy field because Retrofit rejects a form-encoded
 * method that has no field.
 */
interface API {

    /**
     * 获取 Cognito 配置
     */
    @FormUrlEncoded
    @POST("/login_cognito")
    suspend fun loginCognito(@Field("any") any: String = ""): CognitoResult

    /**
     * 获取用户信息
     */
    @GET("/users/{userUuid}")
    suspend fun syncUserInfo(@Path("userUuid") userUuid: String): UserData

    /**
     * 登录
     */
    @Headers("Auth-Type: Basic")
    @POST("/login")
    suspend fun login(@Body body: LoginReq): UserData

    /**
     * 社交登录
     */
    @Headers("Auth-Type: Basic")
    @FormUrlEncoded
    @POST("/login_thirdparty_v2")
    suspend fun loginWithThirdPartyV2(
        @Field("provider") provider: String,
        @Field("thirdparty_code") code: String,
        @Field("nonce") nonce: String,
    ): UserData

    /**
     * The request and response bodies are JSON built from the req types, not form fields.
     */
    @Headers("Auth-Type: Basic")
    @POST("/thirdparty_auth_url")
    suspend fun thirdpartyAuthUrl(@Body body: ThirdpartyAuthUrlReq): ThirdpartyAuthUrlResp

    /**
     * Posts to /login_thirdparty with only provider and code, without the nonce that
     * loginWithThirdPartyV2 sends.
     */
    @Headers("Auth-Type: Basic")
    @FormUrlEncoded
    @POST("/login_thirdparty")
    suspend fun loginWithThirdParty(
        @Field("provider") provider: String,
        @Field("thirdparty_code") code: String
    ): UserData

    /**
     * 退出登录
     */
    @FormUrlEncoded
    @POST("/fast_logout")
    suspend fun logout(@Field("token") token: String): SuccessResult

    /**
     * The password string is sent as a form field exactly as the caller passes it.
     */
    @FormUrlEncoded
    @POST("/security/payments/verify")
    suspend fun verifyPayment(@Field("password") password: String): PaymentVerify

    /**
     * 发送验证码
     */
    @Headers("Auth-Type: Basic")
    @POST("/code")
    suspend fun code(@Body body: CodeReq): SuccessResult

    /**
     * 更新用户的钱包
     */
    @PATCH("/wallets/users/{userUuid}")
    suspend fun updateUserWallets(
        @Path("userUuid") userUuid: String,
        @Body body: UpdateUserWalletsReq
    ): SuccessResult

}
