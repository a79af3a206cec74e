/*
 * Manages the access token of one live SDK account and sends authenticated API calls with it. A
 * Mutex serialises login, refresh and account switches, and all of them read and write the shared
 * TokenStore. The coroutine entry points call ensureValidAccessToken first, which signs in with an
 * HMAC-signed request or refreshes a recovered session. proxyHttp and uploadFile send a request,
 * and on a 401 they refresh once under the lock and retry. accountVersion grows when loginByCode
 * switches accounts, so a proxied call that is still running when the account changes ends with a
 * CancellationException instead of returning the old account's data.
 */
package auth

import app.api.ApiClient
import app.api.ApiEndpoint
import app.api.ApiException
import app.api.HttpCall
import logging.AppLog
import app.packages.RuntimeVersionInfo
import com.zb.live.sdk.LiveConfig
import com.zb.live.sdk.WalletBalance
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.concurrent.CancellationException
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class AuthManager(
  private val config: LiveConfig,
  @JvmField val tokenStore: TokenStore,
  private val apiEndpointProvider: () -> ApiEndpoint,
  private val resourceBaseUrlProvider: () -> String,
  private val beforeLoginHook: (suspend () -> Unit)?,
  beforeRequestHook: () -> Unit,
  onLoginSuccessHook: (() -> Unit)?,
  onSessionCleanupHook: (() -> Unit)?,
  retryFailureResourceUpdate: (ApiEndpoint, Long) -> Boolean,
  requestFailureHook: (ApiEndpoint, IOException, Long) -> Unit,
) {
  /**
   * Read again on every call, so it follows whichever endpoint the provider returns at that
   * moment.
   */
  @JvmField val apiBaseUrlProvider: () -> String = { apiEndpointProvider().baseUrl }
  private val loginMutex = Mutex()
  private val onLoginSuccess: (() -> Unit)? = onLoginSuccessHook
  private val onSessionCleanup: (() -> Unit)? = onSessionCleanupHook
  var onLogout: (() -> Unit)? = null
  var callFactory: (() -> HttpCall)? = null
  var retryPolicy: ((HttpCall, Long) -> Boolean)? = null
  var callFailureListener: ((HttpCall, IOException, Long) -> Unit)? = null

  /**
   * Only loginByCode increments this, and checkAccountVersion compares it against a snapshot taken
   * before a request.
   */
  @Volatile var accountVersion = 0L
    private set
  @Volatile private var ready = false
  @Volatile var lastError: String? = null
    private set

  // The user-service client (auth, live-module, upload) sits under /user/api/v1; the other takes
  // full paths. Both send the stored access token.
  private val apiClient = ApiClient(
    ApiBaseUrlLambda(this) as () -> String,
    SdkIdLambda(this) as () -> String?,
    null,
    { beforeRequestHook() },
    ApiBaseInfoLambda(apiEndpointProvider) as () -> ApiEndpoint,
    { endpoint, budgetMs -> retryFailureResourceUpdate(endpoint, budgetMs) },
    { endpoint, error, elapsedMs -> requestFailureHook(endpoint, error, elapsedMs) },
    0,
  )
  private val refreshingApiClient = ApiClient(
    BaseUrlLambda(this) as () -> String,
    SdkIdCopyLambda(this) as () -> String?,
    null,
    { beforeRequestHook() },
    apiEndpointProvider,
    { endpoint, budgetMs -> retryFailureResourceUpdate(endpoint, budgetMs) },
    { endpoint, error, elapsedMs -> requestFailureHook(endpoint, error, elapsedMs) },
    0,
  )

  /**
   * The check and the login or refresh run under loginMutex, so concurrent callers trigger one
   * sign-in and the others then see the stored token. Returns null on failure, with the reason
   * left in lastError.
   */
  suspend fun ensureValidAccessToken(seamless: Boolean? = null): String? = loginMutex.withLock {
    try {
      beforeLoginHook?.invoke()
      if (!tokenStore.hasAccessToken() || tokenStore.needsRefresh()) {
        // A recovered session cannot sign in again with the app secret, so it can only be
        // refreshed.
        if (tokenStore.recovered) {
          refreshSession()
        } else {
          login(seamless)
        }
      }
      // ready is recomputed from the store rather than assumed, so a login that returned without
      // storing a usable token still reports failure.
      ready = tokenStore.hasAccessToken() && !tokenStore.needsRefresh()
      lastError = if (ready) null else "login failed"
      if (ready) tokenStore.accessToken else null
    } catch (error: CancellationException) {
      // Rethrown so coroutine cancellation, including account-switch cancellation, is not turned
      // into a failed login.
      throw error
    } catch (error: Exception) {
      // A failed non-recovered session is wiped from memory and prefs so the next call starts a
      // fresh login. A recovered session is kept so it can be refreshed later.
      if (!tokenStore.recovered) {
        tokenStore.clear()
        tokenStore.prefs.edit().clear().apply()
      }
      lastError = error.message ?: "login failed"
      ready = false
      AppLog.error("AuthManager", "ensureValidAccessToken failed", error)
      null
    }
  }

  suspend fun fetchImToken(): ImTokenResult? {
    if (ensureValidAccessToken().isNullOrBlank()) return null
    return runCatching {
      val data = ApiClient.unwrapData(
        refreshingApiClient.request("GET", "/message/api/v1/im/token", null, null, true, false, null, null, null),
      )
      ImTokenResult(
        exists = when (val value = data.opt("exists")) {
          is Boolean -> value
          is Number -> value.toInt() != 0
          is String -> value.equals("true", ignoreCase = true) || value == "1"
          else -> false
        },
        appKey = LoginResponseParser.optString(data, "appkey", "app_key")
          ?: tokenStore.chatAppKey,
        userId = LoginResponseParser.optString(data, "userId", "user_id").orEmpty(),
        token = LoginResponseParser.optString(data, "token", "im_token").orEmpty(),
        expireAt = LoginResponseParser.optInteger(
          data,
          "expire",
          "token_expire_at",
          "expire_at",
          "expires_at",
        ) ?: 0,
      )
    }.onFailure { error ->
      AppLog.warn("AuthManager", "fetchImToken failed: ${error.message}")
    }.getOrNull()
  }

  suspend fun fetchWalletBalance(): WalletBalance {
    // seamless = false sends auto_register=false if a login is needed, and code -1 marks a failure
    // before any request.
    if (ensureValidAccessToken(seamless = false).isNullOrBlank()) {
      throw ApiException(-1, 0, lastError ?: "authentication failed")
    }
    val data = ApiClient.unwrapData(
      refreshingApiClient.request("GET", "/wallet/api/v1/wallet/balance", null, null, true, false, null, null, null),
    )
    return WalletBalance(
      WalletBalance.readLongField("diamond", data),
      WalletBalance.readLongField("diamond_debt", data),
    )
  }

  @Throws(ApiException::class, JSONException::class)
  suspend fun loginByCode(body: JSONObject, versionInfo: RuntimeVersionInfo): JSONObject {
    loginMutex.withLock {
      // Requires a valid token already, and it deliberately does not refresh or log in here.
      if (!tokenStore.hasAccessToken() || tokenStore.needsRefresh()) {
        throw ApiException(1002, 401, "当前账号登录状态不可用")
      }
      val response = refreshingApiClient.request(
        "POST", "/user/api/v1/auth/code/login", null, body, true, false, versionInfo, null, null,
      )
      val status = response.optInt("_httpStatus", 0)
      val code = response.optInt("code", -1)
      if (status !in 200..299 || code != 0) {
        throw ApiException(
          code.takeIf { it > 0 } ?: status,
          status,
          response.optString("message", "验证码登录失败"),
        )
      }
      val envelope = response.optJSONObject("data") ?: throw ApiException(500, status, "验证码登录响应缺少账号资料")
      val recoveredLogin = LoginResponseParser.parseRecoveredLogin(envelope)
      // The store now holds the new account, so the version bump and client generation bumps
      // follow for anything that may still use the old one.
      tokenStore.restore(recoveredLogin, config.appId, config.hostUid)
      accountVersion += 1
      apiClient.bumpGeneration()
      refreshingApiClient.bumpGeneration()
      ready = true
      lastError = null
      // Cleanup runs before the success hook, and a failure in either is only logged so the switch
      // itself is not undone.
      runCatching { onSessionCleanup?.invoke() }
        .onFailure { AppLog.warn("AuthManager", "post-switch cleanup failed: ${it.message}") }
      runCatching { onLoginSuccess?.invoke() }
        .onFailure { AppLog.warn("AuthManager", "post-switch side effect failed: ${it.message}") }
      return JSONObject()
        .put("session", toBridgeJson())
        .put("user", envelope.getJSONObject("user"))
    }
  }

  /**
   * Called with loginMutex held by ensureValidAccessToken, or through refreshSession. It sends no
   * access token and stores the new session in memory and prefs.
   */
  @Throws(IOException::class, InvalidKeyException::class, NoSuchAlgorithmException::class, JSONException::class)
  fun login(seamless: Boolean?) {
    // Seconds, not milliseconds, and the same value goes into both the body and the signed string.
    val timestamp = System.currentTimeMillis() / 1000L
    val sign = hmacSha256("${config.appId}\n${config.hostUid}\n$timestamp", config.appSecret)
    val body = JSONObject()
      .put("app_id", config.appId)
      .put("host_uid", config.hostUid)
      .put("timestamp", timestamp)
      .put("sign", sign)
      .put("nickname", "LiveUser")
    // When seamless is null, auto_register is left out, so the server default applies.
    seamless?.let { body.put("auto_register", it) }
    val data = ApiClient.unwrapData(
      apiClient.request("POST", "/auth/login", null, body, false, false, null, null, null),
    )

    val access = data.getString("access_token")
    val refresh = data.getString("refresh_token")
    val expiresIn = data.getInt("expires_in")
    val appId = LoginResponseParser.optString(data, "appid", "app_id")
    val chatAppKey = LoginResponseParser.optString(data, "appkey", "app_key")
    val chatUserId = LoginResponseParser.optString(data, "userId", "user_id")
    val chatToken = LoginResponseParser.optString(data, "token", "im_token")
    val chatTokenExpireAt = LoginResponseParser.optInteger(data, "expire", "token_expire_at", "expire_at", "expires_at")
    val loginNickname = LoginResponseParser.resolveNickname("LiveUser", data)
    // Clears the recovered-account state because a signed login always yields a regular session.
    tokenStore.recovered = false
    tokenStore.recoveredUserId = ""
    tokenStore.recoveredUserJson = ""
    tokenStore.accessToken = access
    tokenStore.refreshToken = refresh
    // For example, expires_in 3600 gives an expiry 3,600,000 ms after now.
    tokenStore.expiresAtMs = System.currentTimeMillis() + expiresIn * 1000L
    appId?.let { tokenStore.agoraAppId = it }
    if (!chatAppKey.isNullOrBlank()) {
      tokenStore.chatAppKey = chatAppKey
    }
    // Chat credentials are kept only as a complete pair. Otherwise user, token and expiry are all
    // reset so no stale half-set remains.
    if (!chatUserId.isNullOrBlank() && !chatToken.isNullOrBlank()) {
      tokenStore.chatUserId = chatUserId
      tokenStore.chatToken = chatToken
      chatTokenExpireAt?.let { tokenStore.chatTokenExpireAt = it }
    } else {
      tokenStore.chatUserId = ""
      tokenStore.chatToken = ""
      tokenStore.chatTokenExpireAt = 0
    }
    if (!loginNickname.isNullOrBlank()) {
      tokenStore.loginNickname = loginNickname.trim()
    }
    tokenStore.prefs.edit()
      .putString("auth.access_token", access)
      .putString("auth.refresh_token", refresh)
      .putInt("auth.expires_in", expiresIn)
      .putLong("auth.expires_at_ms", tokenStore.expiresAtMs)
      .putString("agora.app_id", tokenStore.agoraAppId)
      .putString("agora.chat_app_key", tokenStore.chatAppKey)
      .putString("agora.chat_user_id", tokenStore.chatUserId)
      .putString("agora.chat_token", tokenStore.chatToken)
      .putInt("agora.chat_token_expire_at", tokenStore.chatTokenExpireAt)
      .putBoolean("auth.recovered_account", false)
      .remove("auth.recovered_app_id")
      .remove("auth.recovered_host_uid")
      .remove("auth.recovered_user_id")
      .remove("auth.recovered_user_json")
      .remove("auth.login_nickname")
      .apply()
    AppLog.info("AuthManager", "login ok agoraAppId=${tokenStore.agoraAppId.isNotEmpty()} chatUserId=${tokenStore.chatUserId}")
    runCatching { onLoginSuccess?.invoke() }
      .onFailure { AppLog.warn("AuthManager", "post-login side effect failed: ${it.message}") }
  }

  fun proxyHttp(
    method: String,
    path: String,
    query: JSONObject? = null,
    body: JSONObject? = null,
    versionInfoOverride: RuntimeVersionInfo? = null,
    httpCall: HttpCall? = null,
  ): JSONObject {
    // Takes the version and token snapshot under the lock, so it cannot fall between a switch's
    // store restore and its version bump.
    val (expectedAccountVersion, beginAccessToken) = runBlocking {
      loginMutex.withLock { Pair(accountVersion, tokenStore.accessToken) }
    }
    val response = try {
      refreshingApiClient.request(
        method, path, query, body, true, false, versionInfoOverride, { beginAccessToken }, httpCall,
      )
    } catch (error: ApiException) {
      // A 401 can arrive as this exception or as a response carrying _httpStatus 401. Both lead to
      // the refresh path below.
      if (error.httpStatus != 401) {
        throw error
      }
      null
    }
    // Throws CancellationException if the account changed while the request was running, so the
    // old account's response is dropped.
    checkAccountVersion(expectedAccountVersion, this)
    if (response != null && response.optInt("_httpStatus", 0) != 401) {
      return response
    }
    // Unauthorized: refresh the session once (unless another caller already did) and retry.
    return runBlocking {
      loginMutex.withLock {
        checkAccountVersion(expectedAccountVersion, this@AuthManager)
        try {
          // If another caller already replaced the token after the snapshot, its token is reused
          // without a second refresh.
          if (tokenStore.accessToken == beginAccessToken) {
            refreshSession()
          }
          ready = tokenStore.hasAccessToken() && !tokenStore.needsRefresh()
          lastError = if (ready) null else "authentication failed"
          if (!ready) {
            throw ApiException(1002, 401, lastError!!)
          }
        } catch (error: CancellationException) {
          throw error
        } catch (error: Exception) {
          ready = false
          lastError = error.message ?: "authentication failed"
          throw error
        }
        val retryAccessToken = tokenStore.accessToken
        // Only one retry is made. A second 401 response is returned to the caller as it is.
        val retryResponse = refreshingApiClient.request(
          method, path, query, body, true, true, versionInfoOverride, { retryAccessToken }, httpCall,
        )
        // Checked again because a switch can also happen while the retry is in flight.
        checkAccountVersion(expectedAccountVersion, this@AuthManager)
        retryResponse
      }
    }
  }

  suspend fun recordLiveModuleEnter(versionInfo: RuntimeVersionInfo): Boolean {
    // Every failure except cancellation is logged and reported as false, so entering the module
    // never fails for the caller.
    return try {
      if (ensureValidAccessToken().isNullOrBlank()) {
        return false
      }
      val body = JSONObject()
        .put("sdk_version", versionInfo.sdkVersion)
        .put("h5_resource_version", versionInfo.h5Version)
      ApiClient.unwrapData(
        apiClient.request("POST", LIVE_MODULE_ENTER_PATH, null, body, true, false, versionInfo, null, null),
      )
      true
    } catch (error: CancellationException) {
      throw error
    } catch (error: Exception) {
      AppLog.warn("AuthManager", "recordLiveModuleEnter failed: ${error.message}")
      false
    }
  }

  /**
   * The caller holds loginMutex, because this method rewrites the store and may call login.
   */
  fun refreshSession() {
    val refreshToken = tokenStore.refreshToken
    if (refreshToken.isNullOrBlank()) {
      // A recovered account has no signed login to fall back to, so a missing refresh token is a
      // hard 401.
      if (tokenStore.recovered) {
        throw ApiException(1002, 401, "找回账号登录已过期，请稍后重试")
      }
      tokenStore.clear()
      tokenStore.prefs.edit().clear().apply()
      // A regular account without a refresh token starts over with a fresh signed login, using the
      // server default for auto_register.
      login(null)
      return
    }
    try {
      val body = JSONObject().put("refresh_token", refreshToken)
      val data = ApiClient.unwrapData(
        apiClient.request("POST", "/auth/refresh", null, body, false, false, null, null, null),
      )
      val access = data.getString("access_token")
      tokenStore.saveAccessToken(data.getInt("expires_in"), access)
      AppLog.info("AuthManager", "token refreshed")
    } catch (error: ApiException) {
      if (tokenStore.recovered) throw error
      AppLog.warn("AuthManager", "refresh failed, silent login: ${error.apiMessage}")
      tokenStore.clear()
      tokenStore.prefs.edit().clear().apply()
      login(null)
    }
  }

  /** Drops pooled connections of both API clients (default network changed). */
  fun evictConnections() {
    apiClient.client.connectionPool.evictAll()
    refreshingApiClient.client.connectionPool.evictAll()
  }

  /**
   * Builds the session state handed to the web layer. It reads the store without the lock.
   */
  fun toBridgeJson(): JSONObject {
    val payload = JSONObject()
      .put("accessToken", tokenStore.accessToken ?: "")
      .put("apiBaseUrl", apiBaseUrlProvider().trimEnd('/'))
      .put("resourceBaseUrl", resourceBaseUrlProvider().trimEnd('/'))
      .put("appId", config.appId)
      .put("hostUid", config.hostUid)
      .put("accountSessionId", "${config.appId}:${config.hostUid}:$accountVersion")
      .put("nickname", tokenStore.loginNickname)
      .put("ready", ready)
      .put("lastError", lastError ?: "")
      .put("debuggable", config.debuggable)
      .put("seamlessEnter", config.seamlessEnter)
      .put("recommendEnabled", false)
    if (tokenStore.recovered) {
      payload.put("userId", tokenStore.recoveredUserId)
      // Stored user JSON that does not parse is skipped, and "user" is then left out.
      runCatching { JSONObject(tokenStore.recoveredUserJson) }.getOrNull()?.let {
        payload.put("user", it)
      }
    }
    return payload
  }

  suspend fun uploadFile(
    file: File,
    purpose: String?,
    contentType: String,
    versionInfo: RuntimeVersionInfo,
  ): JSONObject {
    if (ensureValidAccessToken().isNullOrBlank()) {
      throw ApiException(401, 401, lastError ?: "authentication failed")
    }
    // Snapshot used below to tell whether another caller has refreshed the token in the meantime.
    val beginAccessToken = tokenStore.accessToken
    try {
      return apiClient.uploadFile(file, purpose, contentType, versionInfo)
    } catch (error: ApiException) {
      // A 401 is detected from either the HTTP status or the API code. It leads to one refresh and
      // one retry, and the retry's failure propagates.
      if (error.httpStatus == 401 || error.code == 401) {
        loginMutex.withLock {
          if (tokenStore.accessToken == beginAccessToken) {
            refreshSession()
          }
        }
        return apiClient.uploadFile(file, purpose, contentType, versionInfo)
      }
      throw error
    }
  }

  /**
   * Returns the MAC as lowercase hex, 64 characters for SHA-256.
   */
  private fun hmacSha256(value: String, secret: String): String {
    val mac = Mac.getInstance("HmacSHA256")
    // SecretKeySpec rejects an empty key; HMAC zero-pads keys, so one zero byte signs the same.
    val key = secret.toByteArray(StandardCharsets.UTF_8)
    val keySpec = SecretKeySpec(if (key.isEmpty()) ByteArray(1) else key, "HmacSHA256")
    mac.init(keySpec)
    return mac.doFinal(value.toByteArray(StandardCharsets.UTF_8)).joinToString("") { "%02x".format(it) }
  }

  data class ImTokenResult(
    val exists: Boolean,
    val appKey: String,
    val userId: String,
    val token: String,
    val expireAt: Int,
  )

  companion object {
    private const val LIVE_MODULE_ENTER_PATH = "/live-module/enter"

    @JvmStatic
    fun checkAccountVersion(expectedAccountVersion: Long, authManager: AuthManager) {
      if (expectedAccountVersion != authManager.accountVersion) {
        throw CancellationException("account changed during request")
      }
    }
  }
}
