// Stand-in for the servers the SDK talks to, which cannot be reached from here: the auth API
// (api/API.kt), the RPC node (api/RPC.kt: /evm-chain, /solana), the AWS identity pool and key service
// that kms/ calls through the AWS SDK (JSON 1.1, POST / with X-Amz-Target), and the captcha, account and
// security, and OAuth pages the SDK opens. One JDK HTTP server on a free loopback port, state in memory.
// Every server address in the SDK goes through ParticleNetwork.serverUrl(...), which reads the system
// property `zendetor.server` that start() sets.
package standin

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters
import org.bouncycastle.crypto.signers.Ed25519Signer
import org.sol4k.Base58
import org.web3j.crypto.ECDSASignature
import org.web3j.crypto.Hash
import org.web3j.crypto.Keys
import org.web3j.crypto.RawTransaction
import org.web3j.crypto.Sign
import org.web3j.crypto.SignedRawTransaction
import org.web3j.crypto.StructuredDataEncoder
import org.web3j.crypto.TransactionDecoder
import org.web3j.crypto.transaction.type.Transaction1559
import org.web3j.utils.Numeric
import java.math.BigInteger
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

class StandInServer {

    companion object {
        /** HS256 key of the provider JWTs that /login_thirdparty (provider "jwt") accepts. */
        const val JWT_KEY = "standin-jwt-key-0123456789abcdef"

        /** The system property ParticleNetwork.serverUrl reads. */
        const val PROPERTY = "zendetor.server"

        private const val REGION = "us-east-1"
        private const val CODE_TTL_MS = 10 * 60 * 1000L
        private const val TOKEN_TTL_MS = 10 * 60 * 1000L
        private const val AWS_CREDENTIALS_TTL_S = 3600L
        private const val COGNITO_LOGIN_KEY = "cognito-identity.amazonaws.com"
        private const val EVM_CHAIN = "evm_chain"
        private const val SOLANA_CHAIN = "solana"

        // providers whose id and email UserData carries as <provider>_id / <provider>_email
        private val PROVIDERS = listOf(
            "facebook", "google", "apple", "twitter", "discord", "github", "twitch", "microsoft", "linkedin"
        )
    }

    private class ApiError(val status: Int, val code: Int, override val message: String) : Exception(message)
    private class AwsError(val type: String, override val message: String) : Exception(message)
    private class RpcError(val code: Int, override val message: String) : Exception(message)

    private class SentCode(val code: String, val expiresAt: Long)
    private class WalletRecord(val uuid: String, val chainName: String) {
        var publicAddress = ""
        var encryptedData: String? = null
        var encryptedType = 0
        var encryptedKmsDataKey: String? = null
    }

    private class User(val uuid: String, val createdAt: String) {
        var updatedAt = createdAt
        var email: String? = null
        var phone: String? = null
        var jwtId: String? = null
        val providerIds = HashMap<String, String>()
        val providerEmails = HashMap<String, String>()
        var thirdpartyUserInfo: JsonObject? = null
        val identityId = "$REGION:${UUID.randomUUID()}"
        val kmsKeyId = "arn:aws:kms:$REGION:000000000000:key/${UUID.randomUUID()}"
        var paymentPasswordHash: String? = null
        var hasSetMasterPassword = false
        val wallets = listOf(
            WalletRecord(UUID.randomUUID().toString(), EVM_CHAIN),
            WalletRecord(UUID.randomUUID().toString(), SOLANA_CHAIN)
        )
    }

    private class Session(val uuid: String, val macKey: String, var idToken: String)
    private class CognitoToken(val identityId: String, val expiresAt: Long)
    private class AwsCredential(val identityId: String, val sessionToken: String, val expiresAt: Long)
    private class OAuthRequest(
        val provider: String, val redirectUrl: String, val appState: String, val nonce: String, val expiresAt: Long
    )

    private class OAuthCode(val provider: String, val account: String, val nonce: String, val expiresAt: Long)

    private val gson: Gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val random = SecureRandom()
    private val lock = Any()
    private var http: HttpServer? = null
    private var executor: ExecutorService? = null
    private var baseUrl = ""

    private val codes = HashMap<String, SentCode>()
    private val captchaChallenges = HashMap<String, Long>()
    private val captchaTokens = HashMap<String, Long>()
    private val users = HashMap<String, User>()
    private val userByAccount = HashMap<String, String>()
    private val sessions = HashMap<String, Session>()
    private val cognitoTokens = HashMap<String, CognitoToken>()
    private val awsCredentials = HashMap<String, AwsCredential>()
    private val oauthRequests = HashMap<String, OAuthRequest>()
    private val oauthCodes = HashMap<String, OAuthCode>()
    private val kmsMasterKey = ByteArray(32).also { random.nextBytes(it) }
    private val evmTransactions = HashMap<String, JsonObject>()
    private val evmNonces = HashMap<String, Long>()
    /**
     * One counter serves as the EVM block number, the Tron reference block and the Solana slot. It
     * moves up by one for each accepted EVM, Tron or Solana transaction, not with time as on a
     * real chain. So two getLatestBlockhash calls with no send in between return the same
     * blockhash.
     */
    private var blockNumber = 1L

    /**
     * Binds a free loopback port, sets the `zendetor.server` property and returns the base URL.
     */
    fun start(): String {
        synchronized(lock) {
            if (http != null) return baseUrl
            val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
            val pool = Executors.newCachedThreadPool { r -> Thread(r, "standin-http").apply { isDaemon = true } }
            server.executor = pool
            server.createContext("/") { exchange -> handle(exchange) }
            server.start()
            http = server
            executor = pool
            baseUrl = "http://127.0.0.1:${server.address.port}"
            System.setProperty(PROPERTY, baseUrl)
            return baseUrl
        }
    }

    fun stop() {
        synchronized(lock) {
            http?.stop(0)
            executor?.shutdownNow()
            http = null
            executor = null
            if (System.getProperty(PROPERTY) == baseUrl) System.clearProperty(PROPERTY)
        }
    }

    /** The code last sent to that email or phone (what the mail or SMS would carry). */
    fun lastCode(account: String): String? = synchronized(lock) { codes[normalize(account)]?.code }

    /** Issues a provider JWT for [userId] that /login_thirdparty accepts. */
    fun jwt(userId: String): String {
        val now = System.currentTimeMillis() / 1000
        val header = JsonObject().apply { addProperty("alg", "HS256"); addProperty("typ", "JWT") }
        val payload = JsonObject().apply {
            addProperty("sub", userId)
            addProperty("iat", now)
            addProperty("exp", now + 3600)
        }
        val signingInput = b64url(header.toString().toByteArray()) + "." + b64url(payload.toString().toByteArray())
        return signingInput + "." + b64url(hmacSha256(JWT_KEY.toByteArray(), signingInput.toByteArray()))
    }

    // ---------------------------------------------------------------- dispatch

    private fun handle(ex: HttpExchange) {
        try {
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val path = ex.requestURI.path.ifEmpty { "/" }
            val target = ex.requestHeaders.getFirst("X-Amz-Target")
            synchronized(lock) {
                when {
                    ex.requestMethod == "POST" && target != null -> aws(ex, target, body)
                    path == "/evm-chain" -> rpc(ex, body, evm = true)
                    path == "/solana" -> rpc(ex, body, evm = false)
                    else -> api(ex, path, body)
                }
            }
        } catch (e: ApiError) {
            sendJson(ex, e.status, JsonObject().apply {
                addProperty("error_code", e.code)
                addProperty("message", e.message)
                add("extra", JsonNull.INSTANCE)
            })
        } catch (e: Exception) {
            e.printStackTrace()
            sendJson(ex, 500, JsonObject().apply {
                addProperty("error_code", 50000)
                addProperty("message", e.toString())
                add("extra", JsonNull.INSTANCE)
            })
        } finally {
            ex.close()
        }
    }

    private fun api(ex: HttpExchange, path: String, body: String) {
        val method = ex.requestMethod
        val query = parseForm(ex.requestURI.rawQuery)
        when {
            method == "POST" && path == "/code" -> { requireBasic(ex); sendCode(ex, body) }
            method == "POST" && path == "/login" -> { requireBasic(ex); login(ex, body) }
            method == "POST" && path == "/login_thirdparty" -> { requireBasic(ex); loginThirdparty(ex, parseForm(body)) }
            method == "POST" && path == "/login_thirdparty_v2" -> { requireBasic(ex); loginThirdpartyV2(ex, parseForm(body)) }
            method == "POST" && path == "/thirdparty_auth_url" -> { requireBasic(ex); thirdpartyAuthUrl(ex, body) }
            method == "POST" && path == "/login_cognito" -> loginCognito(ex)
            method == "GET" && path.startsWith("/users/") -> syncUser(ex, path.removePrefix("/users/"))
            method == "PATCH" && path.startsWith("/wallets/users/") ->
                updateWallets(ex, path.removePrefix("/wallets/users/"), body)
            method == "POST" && path == "/security/payments/verify" -> verifyPayment(ex, parseForm(body))
            method == "POST" && path == "/security/payments/password" -> setPaymentPassword(ex, parseForm(body))
            method == "POST" && path == "/fast_logout" -> logout(ex, parseForm(body))
            method == "GET" && path == "/captcha" -> captchaPage(ex)
            method == "POST" && path == "/captcha/verify" -> captchaVerify(ex, parseForm(body))
            method == "GET" && path == "/" -> accountPage(ex, query)
            method == "GET" && path == "/oauth/authorize" -> oauthPage(ex, query)
            method == "GET" && path == "/oauth/approve" -> oauthApprove(ex, query)
            method == "GET" && path == "/oauth.html" -> oauthIntermediate(ex, query)
            else -> throw ApiError(404, 40401, "not found: $method $path")
        }
    }

    // ---------------------------------------------------------------- credentials

    private fun requireBasic(ex: HttpExchange) {
        val auth = ex.requestHeaders.getFirst("Authorization") ?: ""
        if (!auth.startsWith("Basic ")) throw ApiError(400, 40101, "project credentials missing")
        val pair = try {
            String(Base64.getDecoder().decode(auth.removePrefix("Basic ").trim()))
        } catch (e: IllegalArgumentException) {
            throw ApiError(400, 40101, "project credentials malformed")
        }
        val parts = pair.split(":", limit = 2)
        if (parts.size != 2 || parts[0].isEmpty() || parts[1].isEmpty()) {
            throw ApiError(400, 40101, "project credentials malformed")
        }
    }

    private fun bearerToken(ex: HttpExchange): String {
        val auth = ex.requestHeaders.getFirst("Authorization") ?: ""
        if (!auth.startsWith("Bearer ")) throw ApiError(400, 40102, "user token missing")
        val token = auth.removePrefix("Bearer ").trim()
        if (!sessions.containsKey(token)) throw ApiError(400, 40102, "user token invalid or ended")
        return token
    }

    private fun sessionUser(ex: HttpExchange): Pair<String, User> {
        val token = bearerToken(ex)
        return token to users.getValue(sessions.getValue(token).uuid)
    }

    // ---------------------------------------------------------------- code and login

    private fun sendCode(ex: HttpExchange, body: String) {
        val req = parseJson(body)
        val email = req.str("email")
        val phone = req.str("phone")
        val account = when {
            !phone.isNullOrBlank() -> {
                val token = req.str("cf_turnstile_response")
                val expiry = token?.let { captchaTokens.remove(it) }
                if (expiry == null || expiry < now()) throw ApiError(400, 40003, "captcha token missing or invalid")
                phone
            }
            !email.isNullOrBlank() -> {
                if (!email.contains("@")) throw ApiError(400, 40001, "invalid email")
                email
            }
            else -> throw ApiError(400, 40001, "email or phone required")
        }
        val code = String.format(Locale.US, "%06d", random.nextInt(1_000_000))
        codes[normalize(account)] = SentCode(code, now() + CODE_TTL_MS)
        println("[standin] verification code for $account: $code")
        sendJson(ex, 200, success())
    }

    private fun login(ex: HttpExchange, body: String) {
        val req = parseJson(body)
        val email = req.str("email")?.takeIf { it.isNotBlank() }
        val phone = req.str("phone")?.takeIf { it.isNotBlank() }
        val code = req.str("code") ?: throw ApiError(400, 40001, "code required")
        val account = phone ?: email ?: throw ApiError(400, 40001, "email or phone required")
        val sent = codes[normalize(account)]
        if (sent == null || sent.expiresAt < now() || !MessageDigest.isEqual(sent.code.toByteArray(), code.toByteArray())) {
            throw ApiError(400, 40002, "verification code wrong or expired")
        }
        codes.remove(normalize(account))
        val user = if (phone != null) {
            findOrCreate("phone:" + normalize(phone)) { it.phone = phone }
        } else {
            findOrCreate("email:" + normalize(email!!)) { it.email = email.trim().lowercase(Locale.US) }
        }
        sendJson(ex, 200, userJson(user, newSession(user)))
    }

    private fun loginThirdparty(ex: HttpExchange, form: Map<String, String>) {
        val provider = form["provider"]
        val jwt = form["thirdparty_code"] ?: throw ApiError(400, 40001, "thirdparty_code required")
        if (provider != "jwt") throw ApiError(400, 40001, "unsupported provider: $provider")
        val claims = verifyJwt(jwt)
        val sub = claims.str("sub")?.takeIf { it.isNotEmpty() } ?: throw ApiError(400, 40004, "JWT has no sub")
        val user = findOrCreate("jwt:$sub") {
            it.jwtId = sub
            it.email = claims.str("email")
            it.thirdpartyUserInfo = thirdpartyInfo("jwt", sub, claims.str("email"))
        }
        sendJson(ex, 200, userJson(user, newSession(user)))
    }

    private fun loginThirdpartyV2(ex: HttpExchange, form: Map<String, String>) {
        val provider = form["provider"] ?: throw ApiError(400, 40001, "provider required")
        val code = form["thirdparty_code"] ?: throw ApiError(400, 40001, "thirdparty_code required")
        val nonce = form["nonce"] ?: throw ApiError(400, 40001, "nonce required")
        val issued = oauthCodes.remove(code)
        if (issued == null || issued.expiresAt < now() || issued.provider != provider || issued.nonce != nonce) {
            throw ApiError(400, 40005, "invalid authorization code or nonce")
        }
        val field = if (provider == "twitterv1") "twitter" else provider
        val providerId = hex(sha256("$provider:${issued.account}".toByteArray())).substring(0, 20)
        val user = findOrCreate("$provider:${normalize(issued.account)}") {
            if (field in PROVIDERS) {
                it.providerIds[field] = providerId
                it.providerEmails[field] = issued.account
            }
            it.thirdpartyUserInfo = thirdpartyInfo(provider, providerId, issued.account)
        }
        sendJson(ex, 200, userJson(user, newSession(user)))
    }

    private fun thirdpartyAuthUrl(ex: HttpExchange, body: String) {
        val req = parseJson(body)
        val provider = req.str("provider") ?: throw ApiError(400, 40001, "provider required")
        val redirectUrl = req.str("redirect_url") ?: throw ApiError(400, 40001, "redirect_url required")
        val appState = req.str("app_state") ?: ""
        val state = randomHex(16)
        val nonce = randomHex(16)
        oauthRequests[state] = OAuthRequest(provider, redirectUrl, appState, nonce, now() + TOKEN_TTL_MS)
        sendJson(ex, 200, JsonObject().apply {
            addProperty("app_state", appState)
            addProperty("provider", provider)
            addProperty("auth_url", "$baseUrl/oauth/authorize?state=$state")
            addProperty("nonce", nonce)
            addProperty("signature", "")
            addProperty("state", state)
        })
    }

    private fun loginCognito(ex: HttpExchange) {
        val (token, user) = sessionUser(ex)
        val session = sessions.getValue(token)
        session.idToken = issueCognitoToken(user.identityId)
        sendJson(ex, 200, cognitoJson(user, session))
    }

    private fun syncUser(ex: HttpExchange, uuid: String) {
        val (token, user) = sessionUser(ex)
        if (user.uuid != uuid) throw ApiError(400, 40401, "user not found")
        sendJson(ex, 200, userJson(user, token))
    }

    private fun updateWallets(ex: HttpExchange, uuid: String, body: String) {
        val (_, user) = sessionUser(ex)
        if (user.uuid != uuid) throw ApiError(400, 40401, "user not found")
        val req = parseJson(body)
        val encryptedType = req.get("encrypted_type")?.takeIf { it.isJsonPrimitive }?.asInt
            ?: throw ApiError(400, 40001, "encrypted_type required")
        val kmsDataKey = req.str("encrypted_kms_data_key") ?: throw ApiError(400, 40001, "encrypted_kms_data_key required")
        val list = req.get("wallets")?.takeIf { it.isJsonArray }?.asJsonArray
            ?: throw ApiError(400, 40001, "wallets required")
        // check all first, then store: a bad entry changes nothing
        val updates = list.map { el ->
            val w = el.asJsonObject
            val wallet = user.wallets.firstOrNull { it.uuid == w.str("wallet_uuid") }
                ?: throw ApiError(400, 40401, "wallet not found: ${w.str("wallet_uuid")}")
            val data = w.str("encrypted_data")?.takeIf { it.isNotEmpty() }
                ?: throw ApiError(400, 40001, "encrypted_data required")
            val address = w.str("public_address")?.takeIf { it.isNotEmpty() }
            if (address == null && wallet.publicAddress.isEmpty()) {
                throw ApiError(400, 40001, "public_address required for a new wallet")
            }
            if (address != null && wallet.publicAddress.isNotEmpty() && !address.equals(wallet.publicAddress, true)) {
                throw ApiError(400, 40001, "public_address of a created wallet cannot change")
            }
            Triple(wallet, data, address)
        }
        updates.forEach { (wallet, data, address) ->
            wallet.encryptedData = data
            wallet.encryptedType = encryptedType
            wallet.encryptedKmsDataKey = kmsDataKey
            if (address != null) wallet.publicAddress = address
        }
        // a master-password encrypted upload means the user has set one
        if (encryptedType == 2) user.hasSetMasterPassword = true
        user.updatedAt = isoNow()
        sendJson(ex, 200, success())
    }

    private fun verifyPayment(ex: HttpExchange, form: Map<String, String>) {
        val (_, user) = sessionUser(ex)
        val hash = form["password"]?.takeIf { it.isNotEmpty() } ?: throw ApiError(400, 40001, "password required")
        val stored = user.paymentPasswordHash ?: throw ApiError(400, 40007, "payment password not set")
        if (!MessageDigest.isEqual(stored.toByteArray(), hash.lowercase(Locale.US).toByteArray())) {
            throw ApiError(400, 40006, "payment password wrong")
        }
        val paymentToken = randomHex(24)
        sendJson(ex, 200, JsonObject().apply { addProperty("payment_token", paymentToken) })
    }

    private fun setPaymentPassword(ex: HttpExchange, form: Map<String, String>) {
        val (_, user) = sessionUser(ex)
        val password = form["password"]?.takeIf { it.isNotEmpty() } ?: throw ApiError(400, 40001, "password required")
        user.paymentPasswordHash = hex(sha256((user.uuid + password).toByteArray()))
        user.updatedAt = isoNow()
        sendJson(ex, 200, success())
    }

    private fun logout(ex: HttpExchange, form: Map<String, String>) {
        val (token, user) = sessionUser(ex)
        val ended = form["token"]?.takeIf { it.isNotEmpty() } ?: token
        if (sessions[ended]?.uuid != user.uuid) throw ApiError(400, 40102, "token does not belong to this user")
        sessions.remove(ended)?.let { cognitoTokens.remove(it.idToken) }
        sendJson(ex, 200, success())
    }

    // ---------------------------------------------------------------- users

    private fun findOrCreate(accountKey: String, init: (User) -> Unit): User {
        userByAccount[accountKey]?.let { return users.getValue(it) }
        val user = User(UUID.randomUUID().toString(), isoNow())
        init(user)
        users[user.uuid] = user
        userByAccount[accountKey] = user.uuid
        return user
    }

    private fun newSession(user: User): String {
        val token = randomHex(32)
        sessions[token] = Session(user.uuid, randomHex(32), issueCognitoToken(user.identityId))
        return token
    }

    private fun issueCognitoToken(identityId: String): String {
        val token = "idt." + randomHex(32)
        cognitoTokens[token] = CognitoToken(identityId, now() + AWS_CREDENTIALS_TTL_S * 1000)
        return token
    }

    private fun thirdpartyInfo(provider: String, id: String, email: String?) = JsonObject().apply {
        addProperty("provider", provider)
        add("user_info", JsonObject().apply {
            addProperty("id", id)
            addProperty("name", email?.substringBefore("@") ?: id)
            addProperty("email", email)
            addProperty("picture", "")
        })
    }

    private fun cognitoJson(user: User, session: Session) = JsonObject().apply {
        addProperty("region", REGION)
        addProperty("identity_id", user.identityId)
        addProperty("id_token", session.idToken)
        addProperty("kms_key_id", user.kmsKeyId)
    }

    private fun securityAccountJson(user: User) = JsonObject().apply {
        addProperty("email", user.email)
        addProperty("phone", user.phone)
        addProperty("has_set_payment_password", user.paymentPasswordHash != null)
        addProperty("has_set_master_password", user.hasSetMasterPassword)
    }

    private fun userJson(user: User, token: String): JsonObject {
        val session = sessions.getValue(token)
        return JsonObject().apply {
            addProperty("uuid", user.uuid)
            addProperty("phone", user.phone)
            addProperty("email", user.email)
            addProperty("name", user.thirdpartyUserInfo?.getAsJsonObject("user_info")?.str("name"))
            add("avatar", JsonNull.INSTANCE)
            PROVIDERS.forEach { p ->
                addProperty("${p}_id", user.providerIds[p])
                addProperty("${p}_email", user.providerEmails[p])
            }
            add("telegram_id", JsonNull.INSTANCE)
            add("telegram_phone", JsonNull.INSTANCE)
            addProperty("jwt_id", user.jwtId)
            add("thirdparty_user_info", user.thirdpartyUserInfo ?: JsonNull.INSTANCE)
            addProperty("updated_at", user.updatedAt)
            addProperty("created_at", user.createdAt)
            addProperty("mac_key", session.macKey)
            addProperty("token", token)
            add("wallets", JsonArray().apply {
                user.wallets.forEach { w ->
                    add(JsonObject().apply {
                        addProperty("public_address", w.publicAddress)
                        addProperty("encrypted_data", w.encryptedData)
                        addProperty("encrypted_type", w.encryptedType)
                        addProperty("encrypted_kms_data_key", w.encryptedKmsDataKey)
                        addProperty("uuid", w.uuid)
                        addProperty("chain_name", w.chainName)
                    })
                }
            })
            add("cognito_result", cognitoJson(user, session))
            add("security_account", securityAccountJson(user))
            add("signature", JsonNull.INSTANCE)
        }
    }

    // ---------------------------------------------------------------- JWT

    private fun verifyJwt(jwt: String): JsonObject {
        val parts = jwt.split(".")
        if (parts.size != 3) throw ApiError(400, 40004, "malformed JWT")
        val header = try {
            parseJson(String(Base64.getUrlDecoder().decode(parts[0])))
        } catch (e: Exception) {
            throw ApiError(400, 40004, "malformed JWT header")
        }
        if (header.str("alg") != "HS256") throw ApiError(400, 40004, "JWT alg must be HS256")
        val expected = hmacSha256(JWT_KEY.toByteArray(), "${parts[0]}.${parts[1]}".toByteArray())
        val given = try {
            Base64.getUrlDecoder().decode(parts[2])
        } catch (e: Exception) {
            throw ApiError(400, 40004, "malformed JWT signature")
        }
        if (!MessageDigest.isEqual(expected, given)) throw ApiError(400, 40004, "JWT signature invalid")
        val claims = try {
            parseJson(String(Base64.getUrlDecoder().decode(parts[1])))
        } catch (e: Exception) {
            throw ApiError(400, 40004, "malformed JWT payload")
        }
        val exp = claims.get("exp")?.takeIf { it.isJsonPrimitive }?.asLong
        if (exp != null && exp * 1000 < now()) throw ApiError(400, 40004, "JWT expired")
        return claims
    }

    // ---------------------------------------------------------------- AWS (Cognito identity, KMS)

    private fun aws(ex: HttpExchange, target: String, body: String) {
        try {
            val req = parseJson(body)
            // One endpoint answers both Cognito identity and KMS operations, told apart only by
            // the X-Amz-Target header, whereas real AWS serves each service from its own regional
            // host. An unknown target gives UnknownOperationException as a 400 JSON 1.1 error.
            val result = when (target) {
                "AWSCognitoIdentityService.GetOpenIdToken" -> getOpenIdToken(req)
                "AWSCognitoIdentityService.GetCredentialsForIdentity" -> getCredentialsForIdentity(req)
                "TrentService.GenerateDataKey" -> generateDataKey(req, kmsIdentity(ex))
                "TrentService.Decrypt" -> kmsDecrypt(req, kmsIdentity(ex))
                else -> throw AwsError("UnknownOperationException", "unknown target $target")
            }
            sendBytes(ex, 200, "application/x-amz-json-1.1", result.toString().toByteArray())
        } catch (e: AwsError) {
            ex.responseHeaders.add("x-amzn-ErrorType", e.type)
            val err = JsonObject().apply { addProperty("__type", e.type); addProperty("message", e.message) }
            sendBytes(ex, 400, "application/x-amz-json-1.1", err.toString().toByteArray())
        }
    }

    /** Checks the login token for the identity: an id_token from login/login_cognito or an OpenId token. */
    private fun checkCognitoLogin(req: JsonObject): String {
        val identityId = req.str("IdentityId") ?: throw AwsError("InvalidParameterException", "IdentityId required")
        val login = req.get("Logins")?.takeIf { it.isJsonObject }?.asJsonObject?.str(COGNITO_LOGIN_KEY)
            ?: throw AwsError("NotAuthorizedException", "Missing login token")
        val token = cognitoTokens[login]
        if (token == null || token.identityId != identityId || token.expiresAt < now()) {
            throw AwsError("NotAuthorizedException", "Invalid login token.")
        }
        return identityId
    }

    private fun getOpenIdToken(req: JsonObject): JsonObject {
        val identityId = checkCognitoLogin(req)
        // Real Cognito OpenID tokens are signed JWTs. This one is an opaque random string that
        // only this server's token map recognises, valid for AWS_CREDENTIALS_TTL_S, and it can be
        // traded again through checkCognitoLogin like an id_token.
        val openId = "oid." + randomHex(32)
        cognitoTokens[openId] = CognitoToken(identityId, now() + AWS_CREDENTIALS_TTL_S * 1000)
        return JsonObject().apply { addProperty("IdentityId", identityId); addProperty("Token", openId) }
    }

    private fun getCredentialsForIdentity(req: JsonObject): JsonObject {
        val identityId = checkCognitoLogin(req)
        val accessKeyId = "ASIA" + randomAlnum(16)
        val secretKey = randomAlnum(40)
        val sessionToken = Base64.getEncoder().encodeToString(ByteArray(48).also { random.nextBytes(it) })
        val expiration = now() / 1000 + AWS_CREDENTIALS_TTL_S
        awsCredentials[accessKeyId] = AwsCredential(identityId, sessionToken, expiration * 1000)
        return JsonObject().apply {
            addProperty("IdentityId", identityId)
            add("Credentials", JsonObject().apply {
                addProperty("AccessKeyId", accessKeyId)
                addProperty("SecretKey", secretKey)
                addProperty("SessionToken", sessionToken)
                addProperty("Expiration", expiration)
            })
        }
    }

    /** The user whose issued credentials signed this KMS request. */
    private fun kmsIdentity(ex: HttpExchange): User {
        val auth = ex.requestHeaders.getFirst("Authorization") ?: ""
        // Only the access key id is read from the SigV4 Authorization header, and the session
        // token header is compared with the stored one. The request signature is never recomputed,
        // whereas real AWS rejects a request whose signature does not match the secret key. So the
        // SecretKey handed out by getCredentialsForIdentity is never checked here.
        val accessKeyId = Regex("Credential=([^/,\\s]+)/").find(auth)?.groupValues?.get(1)
            ?: throw AwsError("MissingAuthenticationTokenException", "Request is missing Authentication Token")
        val cred = awsCredentials[accessKeyId]
        if (cred == null || cred.expiresAt < now() ||
            cred.sessionToken != ex.requestHeaders.getFirst("X-Amz-Security-Token")
        ) {
            throw AwsError("UnrecognizedClientException", "The security token included in the request is invalid.")
        }
        return users.values.first { it.identityId == cred.identityId }
    }

    private fun generateDataKey(req: JsonObject, user: User): JsonObject {
        val keyId = req.str("KeyId") ?: throw AwsError("ValidationException", "KeyId required")
        // a user's key admits only that user's identity
        if (user.kmsKeyId != keyId) throw AwsError("AccessDeniedException", "not authorized to use key $keyId")
        // If both KeySpec and NumberOfBytes are sent, KeySpec wins here, while real KMS rejects a
        // request naming both and limits NumberOfBytes to 1 to 1024. For example, KeySpec AES_128
        // with NumberOfBytes 64 yields a 16-byte key. NumberOfBytes 0 gives an empty key, and a
        // negative value fails at ByteArray and surfaces as a 500 from handle.
        val size = when (req.str("KeySpec")) {
            "AES_256" -> 32
            "AES_128" -> 16
            null -> req.get("NumberOfBytes")?.asInt ?: throw AwsError("ValidationException", "KeySpec or NumberOfBytes required")
            else -> throw AwsError("ValidationException", "unknown KeySpec")
        }
        val plaintext = ByteArray(size).also { random.nextBytes(it) }
        return JsonObject().apply {
            addProperty("KeyId", keyId)
            addProperty("CiphertextBlob", Base64.getEncoder().encodeToString(kmsSeal(keyId, plaintext)))
            addProperty("Plaintext", Base64.getEncoder().encodeToString(plaintext))
        }
    }

    private fun kmsDecrypt(req: JsonObject, user: User): JsonObject {
        val blob = req.str("CiphertextBlob")?.let { Base64.getDecoder().decode(it) }
            ?: throw AwsError("ValidationException", "CiphertextBlob required")
        val (keyId, plaintext) = kmsOpen(blob)
        if (user.kmsKeyId != keyId || (req.str("KeyId") != null && req.str("KeyId") != keyId)) {
            throw AwsError("AccessDeniedException", "not authorized to use key $keyId")
        }
        return JsonObject().apply {
            addProperty("KeyId", keyId)
            addProperty("Plaintext", Base64.getEncoder().encodeToString(plaintext))
            addProperty("EncryptionAlgorithm", "SYMMETRIC_DEFAULT")
        }
    }

    /** blob = keyId length (2 bytes) | keyId | IV (12) | AES-256-GCM(plaintext), keyId as associated data. */
    private fun kmsSeal(keyId: String, plaintext: ByteArray): ByteArray {
        val iv = ByteArray(12).also { random.nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(kmsMasterKey, "AES"), GCMParameterSpec(128, iv))
        val id = keyId.toByteArray()
        cipher.updateAAD(id)
        val ct = cipher.doFinal(plaintext)
        return ByteBuffer.allocate(2 + id.size + iv.size + ct.size)
            .putShort(id.size.toShort()).put(id).put(iv).put(ct).array()
    }

    private fun kmsOpen(blob: ByteArray): Pair<String, ByteArray> {
        try {
            val buf = ByteBuffer.wrap(blob)
            val id = ByteArray(buf.short.toInt()).also { buf.get(it) }
            val iv = ByteArray(12).also { buf.get(it) }
            val ct = ByteArray(buf.remaining()).also { buf.get(it) }
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(kmsMasterKey, "AES"), GCMParameterSpec(128, iv))
            cipher.updateAAD(id)
            return String(id) to cipher.doFinal(ct)
        } catch (e: Exception) {
            throw AwsError("InvalidCiphertextException", "ciphertext invalid")
        }
    }

    // ---------------------------------------------------------------- RPC

    private fun rpc(ex: HttpExchange, body: String, evm: Boolean) {
        val req = try {
            parseJson(body)
        } catch (e: Exception) {
            sendJson(ex, 200, rpcError(JsonNull.INSTANCE, -32700, "parse error"))
            return
        }
        val id = req.get("id") ?: JsonNull.INSTANCE
        val method = req.str("method") ?: ""
        val params = req.get("params")?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()
        val chainId = parseForm(ex.requestURI.rawQuery)["chainId"]?.toLongOrNull() ?: if (evm) 1L else 101L
        val answer = try {
            val result = if (evm) evmRpc(method, params, chainId) else solanaRpc(method, params)
            JsonObject().apply { addProperty("jsonrpc", "2.0"); add("id", id); add("result", result) }
        } catch (e: RpcError) {
            rpcError(id, e.code, e.message)
        } catch (e: Exception) {
            rpcError(id, -32602, "invalid params: ${e.message}")
        }
        sendJson(ex, 200, answer)
    }

    private fun rpcError(id: JsonElement, code: Int, message: String) = JsonObject().apply {
        addProperty("jsonrpc", "2.0")
        add("id", id)
        add("error", JsonObject().apply {
            addProperty("code", code)
            addProperty("message", message)
            add("data", JsonNull.INSTANCE)
        })
    }

    /**
     * The gas price is fixed at 1 gwei. eth_getTransactionCount ignores the block tag and counts
     * only transactions accepted by this server, so an address gets 0x0 until its first send.
     * Unlike a real node, the chain id comes from each request's query rather than being fixed for
     * the node.
     */
    private fun evmRpc(method: String, params: JsonArray, chainId: Long): JsonElement = when (method) {
        "eth_chainId" -> prim(hexQ(BigInteger.valueOf(chainId)))
        "net_version" -> prim(chainId.toString())
        "eth_blockNumber" -> prim(hexQ(BigInteger.valueOf(blockNumber)))
        "eth_gasPrice" -> prim(hexQ(BigInteger.valueOf(1_000_000_000L)))
        "eth_getTransactionCount" ->
            prim(hexQ(BigInteger.valueOf(evmNonces[params[0].asString.lowercase(Locale.US)] ?: 0L)))
        "eth_estimateGas" -> prim(hexQ(BigInteger.valueOf(intrinsicGas(params[0].asJsonObject))))
        "eth_getTransactionByHash" -> evmTransactions[params[0].asString.lowercase(Locale.US)] ?: JsonNull.INSTANCE
        "eth_sendRawTransaction" -> prim(sendRawTransaction(params[0].asString, chainId))
        "particle_deserializeTransaction" -> deserializeTransaction(params[0].asString, params[1].asString)
        "particle_deserializeTypedData" -> deserializeTypedData(params[0].asString)
        "buildTransaction" -> buildTronTransaction(params[0].asJsonObject)
        "aa_getSmartAccount" -> smartAccount(params[0].asString)
        else -> throw RpcError(-32601, "method not found: $method")
    }

    /**
     * The counterfactual (CREATE2) address of the owner's smart account under a fixed factory:
     * keccak256(0xff ++ factory ++ keccak256(owner) ++ keccak256(init code = owner))[12:].
     * The stand-in chain runs no contracts, so the account is never deployed.
     */
    private fun smartAccount(owner: String): JsonObject {
        val ownerBytes = Numeric.hexStringToByteArray(owner)
        if (ownerBytes.size != 20) throw RpcError(-32602, "owner must be a 20-byte address")
        val factory = Hash.sha3("standin.SmartAccountFactory".toByteArray()).copyOfRange(12, 32)
        val preimage = byteArrayOf(0xff.toByte()) + factory + Hash.sha3(ownerBytes) + Hash.sha3(ownerBytes)
        val address = Keys.toChecksumAddress(Numeric.toHexString(Hash.sha3(preimage).copyOfRange(12, 32)))
        return JsonObject().apply {
            addProperty("smartAccountAddress", address)
            addProperty("ownerAddress", Keys.toChecksumAddress(owner))
            addProperty("isDeployed", false)
        }
    }

    /**
     * Real nodes estimate gas by executing the call. Here only the intrinsic cost is summed:
     * 21000, plus 4 per zero and 16 per non-zero data byte, plus 32000 when there is no recipient.
     * For example, data 0x00ff to an address gives 21000 + 4 + 16 = 21020, and the same data with
     * no recipient gives 53020.
     */
    private fun intrinsicGas(tx: JsonObject): Long {
        val data = Numeric.hexStringToByteArray(tx.str("data") ?: tx.str("input") ?: "0x")
        var gas = 21_000L + data.sumOf { if (it.toInt() == 0) 4L else 16L }
        if (tx.str("to").isNullOrEmpty()) gas += 32_000L
        return gas
    }

    private fun knownWallet(address: String, chain: String) = users.values.any { u ->
        u.wallets.any { it.chainName == chain && it.publicAddress.equals(address, ignoreCase = true) }
    }

    /**
     * No nonce, balance or gas check is made: the sender's counter is raised by one whatever nonce
     * the transaction carries, so a repeated or out-of-order nonce is accepted, unlike a real
     * node. What is required is a valid signature, a matching chain id when the transaction
     * carries one, and a sender that a user has uploaded as an EVM wallet address. A payload whose
     * first byte is '{' goes to the Tron path instead of RLP decoding.
     */
    private fun sendRawTransaction(rawHex: String, chainId: Long): String {
        val raw = Numeric.hexStringToByteArray(rawHex)
        if (raw.isNotEmpty() && raw[0] == '{'.code.toByte()) return sendTronTransaction(String(raw))
        val tx = try {
            TransactionDecoder.decode(rawHex)
        } catch (e: Exception) {
            throw RpcError(-32000, "could not decode transaction")
        }
        val signed = tx as? SignedRawTransaction ?: throw RpcError(-32000, "transaction is not signed")
        val from = try {
            signed.from
        } catch (e: Exception) {
            throw RpcError(-32000, "invalid signature")
        }
        signed.chainId?.let { if (it != chainId) throw RpcError(-32000, "chain id $it does not match $chainId") }
        if (!knownWallet(from, EVM_CHAIN)) throw RpcError(-32000, "signer $from is no known wallet")
        val hash = Numeric.toHexString(Hash.sha3(raw))
        evmNonces[from.lowercase(Locale.US)] = (evmNonces[from.lowercase(Locale.US)] ?: 0L) + 1
        // The stored record carries only these seven fields. It lacks the blockHash, gas, gas
        // price, transactionIndex and signature fields a real node returns for
        // eth_getTransactionByHash.
        evmTransactions[hash] = JsonObject().apply {
            addProperty("hash", hash)
            addProperty("from", from)
            addProperty("to", signed.to)
            addProperty("value", hexQ(signed.value))
            addProperty("nonce", hexQ(signed.nonce))
            addProperty("input", signed.data?.let { Numeric.prependHexPrefix(it) } ?: "0x")
            addProperty("blockNumber", hexQ(BigInteger.valueOf(blockNumber)))
        }
        // Each accepted transaction closes its own block, so the next send shows a block number
        // one higher.
        blockNumber++
        return hash
    }

    private fun deserializeTransaction(from: String, serialized: String): JsonObject {
        val tx: RawTransaction = TransactionDecoder.decode(serialized)
        val input = Numeric.cleanHexPrefix(tx.data ?: "")
        val selector = if (input.length >= 8) input.substring(0, 8).lowercase(Locale.US) else ""
        val args = if (input.length > 8) input.substring(8).chunked(64) else emptyList()
        fun address(i: Int) = Keys.toChecksumAddress("0x" + args[i].takeLast(40))
        fun uint(i: Int) = BigInteger(args[i], 16).toString()
        val natives = JsonArray()
        val tokens = JsonArray()
        var type = "other"
        var function: JsonObject? = null
        fun param(name: String, kind: String, value: String) =
            JsonObject().apply { addProperty("name", name); addProperty("type", kind); addProperty("value", value) }
        fun tokenChange(amount: String) = JsonObject().apply {
            addProperty("address", tx.to)
            addProperty("symbol", shortAddress(tx.to ?: ""))
            addProperty("name", shortAddress(tx.to ?: ""))
            addProperty("decimals", 18)
            addProperty("amountChange", "-$amount")
        }
        when {
            selector == "a9059cbb" && args.size >= 2 -> {
                type = "erc20_transfer"
                function = JsonObject().apply {
                    addProperty("name", "transfer")
                    add("params", JsonArray().apply {
                        add(param("to", "address", address(0)))
                        add(param("amount", "uint256", uint(1)))
                    })
                }
                tokens.add(tokenChange(uint(1)))
            }
            selector == "23b872dd" && args.size >= 3 -> {
                type = "erc20_transfer"
                function = JsonObject().apply {
                    addProperty("name", "transferFrom")
                    add("params", JsonArray().apply {
                        add(param("from", "address", address(0)))
                        add(param("to", "address", address(1)))
                        add(param("amount", "uint256", uint(2)))
                    })
                }
                tokens.add(tokenChange(uint(2)))
            }
            selector == "095ea7b3" && args.size >= 2 -> {
                type = "erc_20_approve"
                function = JsonObject().apply {
                    addProperty("name", "approve")
                    add("params", JsonArray().apply {
                        add(param("spender", "address", address(0)))
                        add(param("amount", "uint256", uint(1)))
                    })
                }
            }
            input.isEmpty() && (tx.value ?: BigInteger.ZERO).signum() > 0 -> type = "native_transfer"
        }
        if ((tx.value ?: BigInteger.ZERO).signum() > 0) {
            natives.add(JsonObject().apply {
                addProperty("address", from)
                addProperty("nativeChange", "-" + tx.value.toString())
            })
        }
        val inner = tx.transaction
        return JsonObject().apply {
            addProperty("type", type)
            add("estimatedChanges", JsonObject().apply {
                add("natives", natives)
                add("tokens", tokens)
                add("nfts", JsonArray())
            })
            add("data", JsonObject().apply {
                addProperty("from", from)
                addProperty("to", tx.to)
                addProperty("value", hexQ(tx.value ?: BigInteger.ZERO))
                addProperty("data", "0x$input")
                addProperty("nonce", hexQ(tx.nonce ?: BigInteger.ZERO))
                addProperty("gasLimit", hexQ(tx.gasLimit ?: BigInteger.ZERO))
                if (inner is Transaction1559) {
                    addProperty("type", "0x2")
                    addProperty("chainId", hexQ(BigInteger.valueOf(inner.chainId)))
                    addProperty("maxFeePerGas", hexQ(inner.maxFeePerGas))
                    addProperty("maxPriorityFeePerGas", hexQ(inner.maxPriorityFeePerGas))
                } else {
                    addProperty("type", "0x0")
                    addProperty("gasPrice", hexQ(tx.gasPrice ?: BigInteger.ZERO))
                }
                function?.let { add("function", it) }
            })
        }
    }

    private fun deserializeTypedData(json: String): JsonObject {
        val hash = StructuredDataEncoder(json).hashStructuredData()
        val typed = parseJson(json)
        val domain = typed.get("domain")?.takeIf { it.isJsonObject }?.asJsonObject
        val message = typed.get("message")?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
        val primaryType = typed.str("primaryType")
        val isSeaportListing = domain?.str("name") == "Seaport" && primaryType == "OrderComponents"
        return JsonObject().apply {
            addProperty("type", if (isSeaportListing) "seaport_nft_listing" else "other")
            addProperty("primaryType", primaryType)
            addProperty("hash", Numeric.toHexString(hash))
            add("domain", domain ?: JsonObject())
            add("data", JsonObject().apply {
                addProperty("from", message.str("offerer"))
                add("message", message)
                if (isSeaportListing) {
                    add("offer", JsonArray().apply {
                        message.get("offer")?.takeIf { it.isJsonArray }?.asJsonArray?.forEach { item ->
                            val o = item.asJsonObject
                            add(JsonObject().apply {
                                addProperty("amount", BigInteger(o.str("startAmount") ?: "0").toInt())
                                addProperty("name", shortAddress(o.str("token") ?: "") + " #" + (o.str("identifierOrCriteria") ?: ""))
                            })
                        }
                    })
                }
            })
        }
    }

    // Tron: buildTransaction makes raw_data (JSON text here) and txID = sha256(raw_data bytes);
    // the signed JSON comes back hex-encoded through eth_sendRawTransaction.
    private fun buildTronTransaction(params: JsonObject): JsonObject {
        val from = params.str("from") ?: throw RpcError(-32602, "from required")
        val contractType = when {
            params.str("to").isNullOrEmpty() -> "CreateSmartContract"
            (params.str("data")?.length ?: 0) > 2 -> "TriggerSmartContract"
            else -> "TransferContract"
        }
        val now = now()
        val refBlock = sha256(blockNumber.toString().toByteArray())
        val rawData = JsonObject().apply {
            add("contract", JsonArray().apply {
                add(JsonObject().apply {
                    addProperty("type", contractType)
                    add("parameter", JsonObject().apply { add("value", params.deepCopy().apply { addProperty("from", from) }) })
                })
            })
            // Real Tron takes ref_block_bytes from bytes 6 and 7 of a recent block number, and
            // ref_block_hash from bytes 8 to 15 of that block's id. Here both are cut from SHA-256
            // of the counter's decimal text, and sendTronTransaction never checks them, nor the
            // expiration.
            addProperty("ref_block_bytes", hex(refBlock.copyOfRange(0, 2)))
            addProperty("ref_block_hash", hex(refBlock.copyOfRange(8, 16)))
            addProperty("expiration", now + 60_000)
            addProperty("timestamp", now)
        }
        val rawBytes = gson.toJson(rawData).toByteArray()
        return JsonObject().apply {
            add("result", JsonObject().apply { addProperty("result", true) })
            add("transaction", JsonObject().apply {
                addProperty("txID", hex(sha256(rawBytes)))
                add("raw_data", rawData)
                addProperty("raw_data_hex", hex(rawBytes))
                addProperty("visible", false)
            })
        }
    }

    private fun sendTronTransaction(json: String): String {
        val tx = parseJson(json)
        val rawBytes = Numeric.hexStringToByteArray(tx.str("raw_data_hex") ?: throw RpcError(-32000, "raw_data_hex missing"))
        val txId = hex(sha256(rawBytes))
        if (!txId.equals(tx.str("txID"), ignoreCase = true)) throw RpcError(-32000, "txID does not match raw_data")
        val raw = parseJson(String(rawBytes))
        val from = raw.getAsJsonArray("contract")[0].asJsonObject.getAsJsonObject("parameter")
            .getAsJsonObject("value").str("from") ?: throw RpcError(-32000, "from missing")
        val sig = Numeric.cleanHexPrefix(tx.getAsJsonArray("signature")?.get(0)?.asString ?: throw RpcError(-32000, "not signed"))
        if (sig.length < 130) throw RpcError(-32000, "signature too short")
        var v = sig.substring(128).toInt(16)
        if (v >= 27) v -= 27
        val key = Sign.recoverFromSignature(
            v, ECDSASignature(BigInteger(sig.substring(0, 64), 16), BigInteger(sig.substring(64, 128), 16)), Numeric.hexStringToByteArray(txId)
        ) ?: throw RpcError(-32000, "invalid signature")
        val signer = Numeric.cleanHexPrefix(Keys.getAddress(key)).lowercase(Locale.US)
        if (signer != tronHexAddress(from)) throw RpcError(-32000, "signature does not match $from")
        blockNumber++
        return txId
    }

    /** 20-byte hex (no prefix, lowercase) of a Tron address given as base58 T..., 41... hex or 0x... hex. */
    private fun tronHexAddress(address: String): String = when {
        address.startsWith("T") -> hex(Base58.decode(address).copyOfRange(1, 21))
        address.startsWith("0x") -> address.substring(2).lowercase(Locale.US)
        address.length == 42 && address.startsWith("41") -> address.substring(2).lowercase(Locale.US)
        else -> address.lowercase(Locale.US)
    }

    // ---------------------------------------------------------------- Solana

    private class SolInstruction(val programIndex: Int, val accounts: IntArray, val data: ByteArray)
    private class SolTransaction(
        val signatures: List<ByteArray>, val message: ByteArray, val requiredSignatures: Int,
        val accountKeys: List<ByteArray>, val instructions: List<SolInstruction>
    )

    private fun solanaRpc(method: String, params: JsonArray): JsonElement = when (method) {
        "getLatestBlockhash" -> JsonObject().apply {
            add("context", JsonObject().apply { addProperty("slot", blockNumber) })
            add("value", JsonObject().apply {
                // The blockhash is SHA-256 of "slot:" plus the counter, so it names no real block
                // and changes only after a send. lastValidBlockHeight is the counter plus 150, but
                // sendSolanaTransaction checks neither value, whereas a real node rejects a
                // transaction whose blockhash is unknown or expired.
                addProperty("blockhash", Base58.encode(sha256("slot:$blockNumber".toByteArray())))
                addProperty("lastValidBlockHeight", blockNumber + 150)
            })
        }
        "sendTransaction" -> prim(sendSolanaTransaction(params))
        "enhancedDeserializeTransaction" -> enhancedDeserialize(params[0].asString)
        else -> throw RpcError(-32601, "method not found: $method")
    }

    private fun decodeSolanaTx(encoded: String, encoding: String?): SolTransaction {
        val candidates = when (encoding) {
            "base58" -> listOf({ Base58.decode(encoded) })
            "base64" -> listOf({ Base64.getDecoder().decode(encoded) })
            else -> listOf({ Base58.decode(encoded) }, { Base64.getDecoder().decode(encoded) })
        }
        for (decode in candidates) {
            try {
                return parseSolanaTx(decode())
            } catch (e: Exception) {
                // try the next encoding
            }
        }
        throw RpcError(-32602, "could not decode transaction")
    }

    private fun parseSolanaTx(bytes: ByteArray): SolTransaction {
        val buf = ByteBuffer.wrap(bytes)
        fun compactU16(): Int {
            var value = 0
            var shift = 0
            while (true) {
                val b = buf.get().toInt() and 0xff
                value = value or ((b and 0x7f) shl shift)
                if (b and 0x80 == 0) return value
                shift += 7
            }
        }
        val signatures = List(compactU16()) { ByteArray(64).also { buf.get(it) } }
        val messageStart = buf.position()
        val first = buf.get(buf.position()).toInt() and 0xff
        if (first and 0x80 != 0) buf.get() // versioned message prefix
        val required = buf.get().toInt() and 0xff
        buf.get(); buf.get()
        val keys = List(compactU16()) { ByteArray(32).also { buf.get(it) } }
        buf.position(buf.position() + 32) // recent blockhash
        val instructions = List(compactU16()) {
            val program = buf.get().toInt() and 0xff
            val accounts = IntArray(compactU16()) { buf.get().toInt() and 0xff }
            val data = ByteArray(compactU16()).also { buf.get(it) }
            SolInstruction(program, accounts, data)
        }
        // an unsigned transaction may carry no signature slots at all
        require(required in 1..keys.size && (signatures.isEmpty() || signatures.size == required))
        // Real v0 messages may address accounts from lookup tables beyond the static keys. Here
        // any program or account index at or past the static key count fails this require, and the
        // lookup-table section after the instructions is never read.
        require(instructions.all { it.programIndex < keys.size && it.accounts.all { a -> a < keys.size } })
        return SolTransaction(signatures, bytes.copyOfRange(messageStart, bytes.size), required, keys, instructions)
    }

    private fun sendSolanaTransaction(params: JsonArray): String {
        val config = params.takeIf { it.size() > 1 }?.get(1)?.takeIf { it.isJsonObject }?.asJsonObject
        val tx = decodeSolanaTx(params[0].asString, config?.str("encoding") ?: "base58")
        // Unlike a real node, no preflight simulation, fee or balance check is made, and config
        // options other than encoding are ignored. Acceptance rests only on the signature count
        // equalling the header's required count and on each signature verifying against the key at
        // its position. An all-zero slot counts as unsigned, so the partly signed output of the
        // Transaction stub fails here.
        if (tx.signatures.size != tx.requiredSignatures) throw RpcError(-32003, "transaction is not signed")
        tx.signatures.forEachIndexed { i, sig ->
            val signer = Ed25519Signer()
            signer.init(false, Ed25519PublicKeyParameters(tx.accountKeys[i], 0))
            signer.update(tx.message, 0, tx.message.size)
            if (sig.all { it.toInt() == 0 } || !signer.verifySignature(sig)) {
                throw RpcError(-32003, "signature verification failed for ${Base58.encode(tx.accountKeys[i])}")
            }
        }
        val signature = Base58.encode(tx.signatures[0])
        blockNumber++
        return signature
    }

    private fun enhancedDeserialize(encoded: String): JsonObject {
        val tx = decodeSolanaTx(encoded, null)
        val systemProgram = ByteArray(32)
        val changes = LinkedHashMap<String, Long>()
        val instructions = JsonArray()
        tx.instructions.forEach { ix ->
            val program = tx.accountKeys[ix.programIndex]
            val isTransfer = program.contentEquals(systemProgram) && ix.data.size >= 12 && ix.accounts.size >= 2 &&
                ByteBuffer.wrap(ix.data).order(java.nio.ByteOrder.LITTLE_ENDIAN).int == 2
            if (isTransfer) {
                val lamports = ByteBuffer.wrap(ix.data, 4, 8).order(java.nio.ByteOrder.LITTLE_ENDIAN).long
                val from = Base58.encode(tx.accountKeys[ix.accounts[0]])
                val to = Base58.encode(tx.accountKeys[ix.accounts[1]])
                changes[from] = (changes[from] ?: 0L) - lamports
                changes[to] = (changes[to] ?: 0L) + lamports
            }
            instructions.add(JsonObject().apply {
                addProperty("type", if (isTransfer) "transfer-sol" else "unknown")
                addProperty("programId", Base58.encode(program))
                addProperty("data", Base58.encode(ix.data))
                add("accounts", JsonArray().apply { ix.accounts.forEach { add(Base58.encode(tx.accountKeys[it])) } })
            })
        }
        return JsonObject().apply {
            addProperty("estimatedLamportsFee", 5000L * tx.requiredSignatures)
            add("estimatedChanges", JsonObject().apply {
                add("sols", JsonArray().apply {
                    changes.filter { it.value != 0L }.forEach { (address, change) ->
                        add(JsonObject().apply { addProperty("address", address); addProperty("lamportsChange", change) })
                    }
                })
                add("tokens", JsonArray())
                add("nfts", JsonArray())
            })
            add("instructions", instructions)
        }
    }

    // ---------------------------------------------------------------- pages

    private fun captchaPage(ex: HttpExchange) {
        val challenge = randomHex(16)
        captchaChallenges[challenge] = now() + TOKEN_TTL_MS
        // Unlike a real captcha widget, no challenge is solved: ticking the box posts the
        // challenge, which is single-use and lives ten minutes. That returns a token, which
        // sendCode removes on first use; it also lives ten minutes.
        sendHtml(ex, page("Verification", """
            <h2>Verify you are human</h2>
            <input type="hidden" id="challenge" value="${esc(challenge)}">
            <label class="check"><input type="checkbox" id="human"> I am human</label>
            <p id="status"></p>
            <script>
            document.getElementById('human').addEventListener('change', function (e) {
              if (!e.target.checked) return;
              e.target.disabled = true;
              fetch('/captcha/verify', {method: 'POST',
                  headers: {'Content-Type': 'application/x-www-form-urlencoded'},
                  body: 'challenge=' + encodeURIComponent(document.getElementById('challenge').value)})
                .then(function (r) { return r.json(); })
                .then(function (j) {
                  if (!j.token) throw new Error(j.message || 'failed');
                  document.getElementById('status').textContent = 'Verified';
                  AuthCoreBridge.postMessage(JSON.stringify({type: 'captcha', token: j.token}));
                })
                .catch(function (err) {
                  document.getElementById('status').textContent = err.message;
                  e.target.disabled = false; e.target.checked = false;
                });
            });
            </script>
        """))
    }

    private fun captchaVerify(ex: HttpExchange, form: Map<String, String>) {
        val expiry = form["challenge"]?.let { captchaChallenges.remove(it) }
        if (expiry == null || expiry < now()) throw ApiError(400, 40003, "captcha challenge invalid")
        val token = randomHex(24)
        captchaTokens[token] = now() + TOKEN_TTL_MS
        sendJson(ex, 200, JsonObject().apply { addProperty("token", token) })
    }

    /** The account and security page: params = Base64(AES/ECB(json)) followed by the 32-char key. */
    private fun accountPage(ex: HttpExchange, query: Map<String, String>) {
        val params = query["params"]?.takeIf { it.length > 32 } ?: throw ApiError(400, 40001, "params required")
        val json = try {
            val key = params.takeLast(32).toByteArray()
            val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"))
            parseJson(String(cipher.doFinal(Base64.getDecoder().decode(params.dropLast(32))), Charsets.UTF_8))
        } catch (e: Exception) {
            throw ApiError(400, 40001, "params cannot be decrypted")
        }
        val token = json.str("token") ?: throw ApiError(400, 40102, "user token missing")
        val session = sessions[token] ?: throw ApiError(400, 40102, "user token invalid or ended")
        val user = users.getValue(session.uuid)
        val account = user.email ?: user.phone ?: user.jwtId ?: user.providerEmails.values.firstOrNull() ?: user.uuid
        val dark = query["theme_type"] == "dark"
        fun row(name: String, value: String) = "<tr><th>${esc(name)}</th><td>${esc(value)}</td></tr>"
        sendHtml(ex, page("Account and security", """
            <div id="security">
              <h2>Account and security</h2>
              <table>
                ${row("Account", account)}
                ${user.wallets.joinToString("") { row(if (it.chainName == EVM_CHAIN) "EVM address" else "Solana address", it.publicAddress.ifEmpty { "not created" }) }}
                ${row("Master password", if (user.hasSetMasterPassword) "set" else "not set")}
                <tr><th>Payment password</th><td id="payState">${if (user.paymentPasswordHash != null) "set" else "not set"}</td></tr>
              </table>
              <h3 id="payTitle">${if (user.paymentPasswordHash != null) "Change" else "Set"} payment password</h3>
              <input id="pwd1" type="password" inputmode="numeric" maxlength="6" placeholder="6 digits">
              <input id="pwd2" type="password" inputmode="numeric" maxlength="6" placeholder="repeat">
              <button id="save">Save</button>
              <p id="status"></p>
            </div>
            <div id="masterDesc" style="display:none">
              <h2>Master password</h2>
              <p>The master password encrypts your wallet keys on this device. It never leaves the device and
              cannot be recovered by anyone else: keep it safe. Without it, a new device cannot decrypt your wallets.</p>
            </div>
            <button id="close">Close</button>
            <script>
            function post(m) { if (window.AuthCoreBridge) AuthCoreBridge.postMessage(JSON.stringify(m)); }
            if (location.hash === '#/account/master-password/description') {
              document.getElementById('security').style.display = 'none';
              document.getElementById('masterDesc').style.display = 'block';
            }
            document.getElementById('close').onclick = function () { post({type: 'close'}); };
            document.getElementById('save').onclick = function () {
              var a = document.getElementById('pwd1').value, b = document.getElementById('pwd2').value;
              var status = document.getElementById('status');
              if (!/^[0-9]{6}$/.test(a)) { status.textContent = 'Enter 6 digits'; return; }
              if (a !== b) { status.textContent = 'The two entries differ'; return; }
              fetch('/security/payments/password', {method: 'POST',
                  headers: {'Content-Type': 'application/x-www-form-urlencoded', 'Authorization': 'Bearer ' + ${js(token)}},
                  body: 'password=' + encodeURIComponent(a)})
                .then(function (r) { return r.json(); })
                .then(function (j) {
                  if (!j.success) throw new Error(j.message || 'failed');
                  status.textContent = 'Payment password saved';
                  document.getElementById('payState').textContent = 'set';
                  post({type: 'paymentPasswordChanged'});
                })
                .catch(function (err) { status.textContent = err.message; });
            };
            </script>
        """, dark))
    }

    private fun oauthPage(ex: HttpExchange, query: Map<String, String>) {
        val state = query["state"] ?: throw ApiError(400, 40001, "state required")
        val req = oauthRequests[state]?.takeIf { it.expiresAt >= now() } ?: throw ApiError(400, 40005, "unknown or expired state")
        sendHtml(ex, page("Sign in", """
            <h2>Sign in with ${esc(req.provider)}</h2>
            <form action="/oauth/approve" method="get">
              <input type="hidden" name="state" value="${esc(state)}">
              <input name="account" type="email" placeholder="${esc(req.provider)} account (email)" required>
              <button type="submit">Allow</button>
            </form>
            <form action="/oauth/approve" method="get">
              <input type="hidden" name="state" value="${esc(state)}">
              <input type="hidden" name="cancel" value="1">
              <button type="submit">Cancel</button>
            </form>
        """))
    }

    private fun oauthApprove(ex: HttpExchange, query: Map<String, String>) {
        val state = query["state"] ?: throw ApiError(400, 40001, "state required")
        val req = oauthRequests.remove(state)?.takeIf { it.expiresAt >= now() }
            ?: throw ApiError(400, 40005, "unknown or expired state")
        val result = JsonObject().apply {
            addProperty("nonce", req.nonce)
            addProperty("appState", req.appState)
        }
        if (query["cancel"] != null) {
            result.addProperty("code", "")
            result.addProperty("error", "access_denied")
        } else {
            // Any non-empty account typed into the form is approved with no password or provider
            // check, which a real provider's sign-in would demand. The code issued is single-use,
            // since loginThirdpartyV2 removes it, lasts ten minutes, and binds the provider and
            // nonce of the original request.
            val account = query["account"]?.trim()?.takeIf { it.isNotEmpty() } ?: throw ApiError(400, 40001, "account required")
            val code = randomHex(24)
            oauthCodes[code] = OAuthCode(req.provider, account, req.nonce, now() + TOKEN_TTL_MS)
            result.addProperty("code", code)
            result.add("error", JsonNull.INSTANCE)
        }
        val encoded = Base64.getEncoder().encodeToString(gson.toJson(result).toByteArray())
        val sep = if (req.redirectUrl.contains("?")) "&" else "?"
        redirect(ex, req.redirectUrl + sep + "particleThirdpartyParams=" + URLEncoder.encode(encoded, "UTF-8"))
    }

    /** The intermediate page WebService sends Twitter sign-ins to: forwards to the auth URL in its data. */
    private fun oauthIntermediate(ex: HttpExchange, query: Map<String, String>) {
        val data = try {
            parseJson(String(Base64.getDecoder().decode(query["data"] ?: "")))
        } catch (e: Exception) {
            throw ApiError(400, 40001, "data invalid")
        }
        val url = data.str("thirdpartyAuthUrl") ?: throw ApiError(400, 40001, "thirdpartyAuthUrl missing")
        if (!url.startsWith("$baseUrl/")) throw ApiError(400, 40001, "foreign auth url")
        redirect(ex, url)
    }

    private fun page(title: String, body: String, dark: Boolean = false) = """<!DOCTYPE html>
        <html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width, initial-scale=1">
        <title>${esc(title)}</title>
        <style>
        body { font-family: sans-serif; margin: 24px; background: ${if (dark) "#111" else "#fff"}; color: ${if (dark) "#eee" else "#111"}; }
        input, button { display: block; width: 100%; margin: 8px 0; padding: 10px; box-sizing: border-box; }
        label.check input { display: inline; width: auto; }
        table { width: 100%; } th { text-align: left; padding-right: 12px; } td { word-break: break-all; }
        </style></head><body>$body</body></html>"""

    // ---------------------------------------------------------------- helpers

    private fun now() = System.currentTimeMillis()

    private fun isoNow(): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())

    private fun normalize(account: String) = account.trim().lowercase(Locale.US)

    private fun success() = JsonObject().apply { addProperty("success", true) }

    private fun prim(value: String): JsonElement = JsonPrimitive(value)

    private fun hexQ(value: BigInteger) = "0x" + value.toString(16)

    private fun shortAddress(address: String) =
        if (address.length > 12) address.take(6) + "..." + address.takeLast(4) else address

    private fun parseJson(text: String): JsonObject = try {
        JsonParser.parseString(text).asJsonObject
    } catch (e: Exception) {
        throw ApiError(400, 40001, "body is not a JSON object")
    }

    private fun JsonObject.str(name: String): String? =
        get(name)?.takeIf { it.isJsonPrimitive }?.asString

    private fun parseForm(text: String?): Map<String, String> {
        if (text.isNullOrEmpty()) return emptyMap()
        return text.split("&").filter { it.isNotEmpty() }.associate {
            val k = it.substringBefore("=")
            val v = if (it.contains("=")) it.substringAfter("=") else ""
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }
    }

    private fun sha256(data: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(data)

    private fun hmacSha256(key: ByteArray, data: ByteArray): ByteArray =
        Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key, "HmacSHA256")) }.doFinal(data)

    private fun hex(bytes: ByteArray) = bytes.joinToString("") { String.format("%02x", it) }

    private fun b64url(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

    private fun randomHex(bytes: Int) = hex(ByteArray(bytes).also { random.nextBytes(it) })

    private fun randomAlnum(length: Int): String {
        val chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
        return String(CharArray(length) { chars[random.nextInt(chars.length)] })
    }

    private fun esc(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        .replace("\"", "&quot;").replace("'", "&#39;")

    /** A JavaScript string literal. */
    private fun js(text: String) = gson.toJson(text).replace("<", "\\u003c")

    private fun sendJson(ex: HttpExchange, status: Int, body: JsonElement) =
        sendBytes(ex, status, "application/json; charset=utf-8", gson.toJson(body).toByteArray())

    private fun sendHtml(ex: HttpExchange, html: String) =
        sendBytes(ex, 200, "text/html; charset=utf-8", html.toByteArray())

    private fun sendBytes(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
    }

    private fun redirect(ex: HttpExchange, location: String) {
        ex.responseHeaders.set("Location", location)
        ex.sendResponseHeaders(302, -1)
    }
}

/** Starts the stand-in alone: prints its base URL; sent codes are printed as they go out. */
fun main() {
    val server = StandInServer()
    println("stand-in server at ${server.start()}  (set -D${StandInServer.PROPERTY}=<that URL> for the SDK)")
    println("provider JWT key (HS256): ${StandInServer.JWT_KEY}")
}
