/*
 * Obtains AES-256 data keys from AWS KMS and decrypts KMS ciphertext, signing requests with
 * Cognito credentials built from a CognitoResult. Both public calls switch to the IO dispatcher
 * and rebuild the shared client when it is missing or the stored CognitoResult differs. They then
 * call KMS. On NotAuthorizedException they fetch a new CognitoResult from ParticleApi and repeat
 * the call once with it. Keys and ciphertext cross this boundary as Base64 strings.
 */
package com.zendetor.auth.kms

import com.amazonaws.ClientConfiguration
import com.amazonaws.auth.AnonymousAWSCredentials
import com.amazonaws.auth.CognitoCredentialsProvider
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.cognitoidentity.AmazonCognitoIdentityClient
import com.amazonaws.services.cognitoidentity.model.NotAuthorizedException
import com.amazonaws.services.kms.AWSKMSClient
import com.amazonaws.services.kms.model.DataKeySpec
import com.amazonaws.services.kms.model.DecryptRequest
import com.amazonaws.services.kms.model.GenerateDataKeyRequest
import com.amazonaws.util.Base64
import com.zendetor.auth.api.ParticleApi
import com.zendetor.auth.data.CognitoResult
import com.zendetor.auth.data.DataKey
import com.zendetor.base.ParticleNetwork
import java.nio.ByteBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Built on first use and reused while the same CognitoResult is passed; it is rebuilt for another
 * one (another user) and after a NotAuthorizedException.
 */
object KMSManager {
    private var kmsClient: AWSKMSClient? = null
    /**
     * Set together with kmsClient and compared with != (equals), so a structurally equal
     * CognitoResult reuses the client.
     */
    private var kmsCognito: CognitoResult? = null

    private suspend fun createKMSClient(cognito: CognitoResult) = withContext(Dispatchers.IO) {
        val cognitoRegion = Region.getRegion(Regions.fromName(cognito.region))
        val credentialsProvider = CognitoCredentialsProvider(
            CognitoIdentityProvider(cognito.identityId, cognitoRegion, mutableMapOf<String, String>().apply {
                // The Cognito ID token is passed under the Cognito identity provider name so the
                // credentials provider can exchange it for credentials of this identity.
                this["cognito-identity.amazonaws.com"] = cognito.idToken
            }), AmazonCognitoIdentityClient(AnonymousAWSCredentials(), ClientConfiguration()).apply {
                setRegion(cognitoRegion)
                setEndpoint(ParticleNetwork.serverUrl("https://cognito-identity.${cognito.region}.amazonaws.com"))
            }
        )
        kmsClient = AWSKMSClient(credentialsProvider)
        // After a retry this holds the re-logged result, so a later call that passes the older
        // CognitoResult rebuilds the client again.
        kmsCognito = cognito
        kmsClient?.setRegion(cognitoRegion)
        kmsClient?.setEndpoint(ParticleNetwork.serverUrl("https://kms.${cognito.region}.amazonaws.com"))
    }

    suspend fun generateDataKey(cognito: CognitoResult): DataKey = withContext(Dispatchers.IO) {
        if (kmsClient == null || kmsCognito != cognito) {
            createKMSClient(cognito)
        }
        val generateDataKeyResult = try {
            kmsClient!!.generateDataKey(GenerateDataKeyRequest().apply {
                this.setKeyId(cognito.kmsKeyId)
                // AES_256 yields a 32-byte plaintext key, which becomes a 44-character Base64
                // string below.
                this.setKeySpec(DataKeySpec.AES_256)
            })
        } catch (e: Exception) {
            // Expired Cognito credentials: log in again, rebuild the client and retry once
            if (e is NotAuthorizedException) {
                val cognitoResult = ParticleApi.loginCognito()
                createKMSClient(cognitoResult)
                // The retry uses the new result's kmsKeyId. A second failure here is not caught
                // and propagates to the caller.
                kmsClient!!.generateDataKey(GenerateDataKeyRequest().apply {
                    this.setKeyId(cognitoResult.kmsKeyId)
                    this.setKeySpec(DataKeySpec.AES_256)
                })
            } else {
                e.printStackTrace()
                throw e
            }
        }
        DataKey(
            ciphertextBlob = String(Base64.encode(generateDataKeyResult.ciphertextBlob.array())),
            plaintext = String(Base64.encode(generateDataKeyResult.plaintext.array()))
        )
    }

    suspend fun decrypt(cognito: CognitoResult, ciphertext: String): String =
        withContext(Dispatchers.IO) {
            if (kmsClient == null || kmsCognito != cognito) {
                createKMSClient(cognito)
            }
            try {
                val decryptResult = kmsClient!!.decrypt(DecryptRequest().apply {
                    this.setKeyId(cognito.kmsKeyId)
                    // The ciphertext must be Base64, such as the ciphertextBlob string returned by
                    // generateDataKey.
                    this.setCiphertextBlob(ByteBuffer.wrap(Base64.decode(ciphertext)))
                })
                // The plaintext is returned Base64-encoded, not decoded as text, matching the
                // DataKey.plaintext format.
                return@withContext String(Base64.encode(decryptResult.plaintext.array()))
            } catch (e: Exception) {
                // Expired Cognito credentials: log in again, rebuild the client and retry once
                if (e is NotAuthorizedException) {
                    val cognitoResult = ParticleApi.loginCognito()
                    createKMSClient(cognitoResult)
                    return@withContext String(Base64.encode(kmsClient!!.decrypt(DecryptRequest().apply {
                        this.setKeyId(cognitoResult.kmsKeyId)
                        this.setCiphertextBlob(ByteBuffer.wrap(Base64.decode(ciphertext)))
                    }).plaintext.array()))
                } else {
                    e.printStackTrace()
                    throw e
                }
            }
        }
}
