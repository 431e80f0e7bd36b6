package com.zendetor.auth.kms

import com.amazonaws.AmazonWebServiceRequest
import com.amazonaws.ClientConfiguration
import com.amazonaws.auth.AWSCognitoIdentityProvider
import com.amazonaws.auth.AnonymousAWSCredentials
import com.amazonaws.auth.IdentityChangedListener
import com.amazonaws.regions.Region
import com.amazonaws.services.cognitoidentity.AmazonCognitoIdentityClient
import com.amazonaws.services.cognitoidentity.model.GetOpenIdTokenRequest
import com.amazonaws.util.VersionInfoUtils
import com.zendetor.base.ParticleNetwork

/**
 * Requests go out with anonymous credentials, so GetOpenIdToken is authorized only by the logins
 * map.
 */
public class CognitoIdentityProvider(
    private val identityId: String,
    region: Region,
    private val logins: MutableMap<String, String>
) : AWSCognitoIdentityProvider {

    private val cognitoIdentityClient = AmazonCognitoIdentityClient(
        AnonymousAWSCredentials(),
        ClientConfiguration()
    )

    init {
        cognitoIdentityClient.setRegion(region)
        cognitoIdentityClient.setEndpoint(ParticleNetwork.serverUrl("https://cognito-identity.${region.name}.amazonaws.com"))
    }

    /**
     * OpenID token cached after the first successful fetch in [getToken].
     */
    private var cachedToken: String? = null

    /**
     * Fetch the OpenId token for [identityId] using the given [logins].
     * In the event that the returned identity differs from [identityId],
     * this call will also invoke the [identityChanged] callback.
     *
     * @return the cached OpenID token, fetched once on first call.
     */
    override public fun getToken(): String? {
        // The token is fetched once; later setLogins calls do not refresh it. A null token is
        // fetched again on the next call.
        if (cachedToken == null) {
            val getTokenRequest = GetOpenIdTokenRequest()
                .withIdentityId(getIdentityId())
                .withLogins(logins)
            appendUserAgent(getTokenRequest, VersionInfoUtils.getUserAgent())
            val getTokenResult = cognitoIdentityClient.getOpenIdToken(getTokenRequest)

            // If the returned identityID differs from what we'd provided,
            // this is a new identity.
            if (getTokenResult.getIdentityId() != getIdentityId()) {
                // identityChanged is a no-op, so getIdentityId keeps returning the original
                // identityId.
                identityChanged(getTokenResult.getIdentityId())
            }

            cachedToken = getTokenResult.getToken()
        }

        return cachedToken
    }

    /**
     * Nothing is fetched here; tokens come only from getToken.
     */
    override public fun refresh(): String? {
        // No op.
        return null
    }

    override public fun getIdentityId(): String = identityId

    /**
     * Reports authenticated even before any token is fetched.
     */
    override public fun isAuthenticated(): Boolean = true

    override public fun getIdentityPoolId(): String? = null

    override public fun registerIdentityChangedListener(listener: IdentityChangedListener?) { }

    override public fun unregisterIdentityChangedListener(listener: IdentityChangedListener?) { }

    override public fun identityChanged(newIdentity: String?) { }

    override public fun clearListeners() { }

    private fun appendUserAgent(request: AmazonWebServiceRequest, userAgent: String) {
        request.getRequestClientOptions().appendUserAgent(userAgent)
    }

    override public fun setLogins(loginsMap: Map<String, String>) {
        // The constructor's map is changed in place, so any holder of that map sees the new
        // logins.
        this.logins.clear()
        this.logins.putAll(loginsMap)
    }

    override public fun getLogins(): Map<String, String> = logins
}
