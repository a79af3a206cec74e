/*
 * Holds login and chat credentials in volatile fields for cross-thread reads and mirrors them into
 * SharedPreferences. The constructor prefers encrypted preferences, falls back to a plain private
 * file, and starts with no token in memory without reading stored values back. restore writes a
 * whole recovered login with a synchronous commit before it touches memory, while saveAccessToken
 * and saveChatCredentials update memory first and write asynchronously with apply. hasAccessToken
 * and needsRefresh read the in-memory token and expiry, and clear resets memory only.
 */
package auth;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class TokenStore {
    public volatile String accessToken;
    public volatile String agoraAppId;
    public volatile String chatAppKey;
    public volatile String chatToken;
    /**
     * Stored exactly as received; nothing here checks or converts its unit.
     */
    public volatile int chatTokenExpireAt;
    public volatile String chatUserId;
    /**
     * Wall-clock milliseconds at which the access token expires; 0 means unknown and makes
     * needsRefresh return true.
     */
    public volatile long expiresAtMs;
    public volatile String loginNickname;
    public final SharedPreferences prefs;
    /**
     * Set to true only by a successful restore and reset by clear.
     */
    public volatile boolean recovered;
    public volatile String recoveredUserId;
    public volatile String recoveredUserJson;
    public volatile String refreshToken;

    /**
     * Value holder for a parsed login; equals, hashCode and toString each cover all eleven fields.
     */
    public static final class RecoveredLogin {
        public final String accessToken;
        public final String agoraAppId;
        public final String agoraChatAppKey;
        public final String agoraChatToken;
        public final String agoraChatUserId;
        public final int agoraChatTokenExpireAt;
        public final int expiresInSeconds;
        public final String nickname;
        public final String refreshToken;
        public final String userId;
        public final String userJson;

        public RecoveredLogin(String accessToken, String refreshToken, int expiresInSeconds, String agoraAppId, String agoraChatAppKey, String agoraChatUserId, String agoraChatToken, int agoraChatTokenExpireAt, String userId, String userJson, String nickname) {
            this.accessToken = accessToken;
            this.refreshToken = refreshToken;
            this.expiresInSeconds = expiresInSeconds;
            this.agoraAppId = agoraAppId;
            this.agoraChatAppKey = agoraChatAppKey;
            this.agoraChatUserId = agoraChatUserId;
            this.agoraChatToken = agoraChatToken;
            this.agoraChatTokenExpireAt = agoraChatTokenExpireAt;
            this.userId = userId;
            this.userJson = userJson;
            this.nickname = nickname;
        }

        @Override
        public final boolean equals(Object obj) {
            boolean equal = true;
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof RecoveredLogin)) {
                return false;
            }
            RecoveredLogin other = (RecoveredLogin) obj;
            if (!Intrinsics.areEqual(this.accessToken, other.accessToken) || !Intrinsics.areEqual(this.refreshToken, other.refreshToken) || this.expiresInSeconds != other.expiresInSeconds || !Intrinsics.areEqual(this.agoraAppId, other.agoraAppId) || !Intrinsics.areEqual(this.agoraChatAppKey, other.agoraChatAppKey) || !Intrinsics.areEqual(this.agoraChatUserId, other.agoraChatUserId) || !Intrinsics.areEqual(this.agoraChatToken, other.agoraChatToken) || this.agoraChatTokenExpireAt != other.agoraChatTokenExpireAt || !Intrinsics.areEqual(this.userId, other.userId) || !Intrinsics.areEqual(this.userJson, other.userJson) || !Intrinsics.areEqual(this.nickname, other.nickname)) {
                equal = false;
            }
            return equal;
        }

        @Override
        public final int hashCode() {
            // Combines the fields in constructor order through util.HashUtils.combineHash,
            // multiplying by 31 between steps and adding the two int fields directly.
            return this.nickname.hashCode() + util.HashUtils.combineHash(this.userJson, util.HashUtils.combineHash(this.userId, (util.HashUtils.combineHash(this.agoraChatToken, util.HashUtils.combineHash(this.agoraChatUserId, util.HashUtils.combineHash(this.agoraChatAppKey, util.HashUtils.combineHash(this.agoraAppId, (util.HashUtils.combineHash(this.refreshToken, this.accessToken.hashCode() * 31, 31) + this.expiresInSeconds) * 31, 31), 31), 31), 31) + this.agoraChatTokenExpireAt) * 31, 31), 31);
        }

        @Override
        public final String toString() {
            StringBuilder sb = new StringBuilder("RecoveredLogin(accessToken=");
            sb.append(this.accessToken);
            sb.append(", refreshToken=");
            sb.append(this.refreshToken);
            sb.append(", expiresInSeconds=");
            sb.append(this.expiresInSeconds);
            sb.append(", agoraAppId=");
            sb.append(this.agoraAppId);
            sb.append(", agoraChatAppKey=");
            sb.append(this.agoraChatAppKey);
            sb.append(", agoraChatUserId=");
            sb.append(this.agoraChatUserId);
            sb.append(", agoraChatToken=");
            sb.append(this.agoraChatToken);
            sb.append(", agoraChatTokenExpireAt=");
            sb.append(this.agoraChatTokenExpireAt);
            sb.append(", userId=");
            sb.append(this.userId);
            sb.append(", userJson=");
            sb.append(this.userJson);
            sb.append(", nickname=");
            sb.append(this.nickname);
            sb.append(")");
            return sb.toString();
        }
    }

    public TokenStore(Context context) {
        SharedPreferences sharedPreferences;
        // Only the application context is used, both for the master key and for either preference
        // file.
        Context applicationContext = context.getApplicationContext();
        // Encrypted preferences when available, plain ones otherwise
        try {
            // Any exception from building the AES256_GCM master key or opening the encrypted file
            // falls through to the plain file below.
            androidx.security.crypto.MasterKey masterKey = new androidx.security.crypto.MasterKey.Builder(applicationContext)
                    .setKeyScheme(androidx.security.crypto.MasterKey.KeyScheme.AES256_GCM).build();
            sharedPreferences = androidx.security.crypto.EncryptedSharedPreferences.create(applicationContext,
                    "live_sdk_token_store_secure", masterKey,
                    androidx.security.crypto.EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    androidx.security.crypto.EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
        } catch (Exception e) {
            // The plain file has a different name, so values written while the encrypted file was
            // in use are not visible through this one, and the reverse.
            sharedPreferences = applicationContext.getSharedPreferences("live_sdk_token_store", Context.MODE_PRIVATE);
        }
        this.prefs = sharedPreferences;
        // String fields start empty while accessToken and refreshToken start null; hasAccessToken
        // treats both null and blank as no token.
        this.agoraAppId = "";
        this.chatAppKey = "";
        this.chatUserId = "";
        this.chatToken = "";
        this.loginNickname = "";
        this.recoveredUserId = "";
        this.recoveredUserJson = "";
    }

    /**
     * Resets every in-memory field, including the expiry and the recovered flag, but leaves the
     * preference file unedited, so stored values remain.
     */
    public final void clear() {
        this.accessToken = null;
        this.refreshToken = null;
        this.expiresAtMs = 0L;
        this.agoraAppId = "";
        this.chatAppKey = "";
        this.chatUserId = "";
        this.chatToken = "";
        this.chatTokenExpireAt = 0;
        this.loginNickname = "";
        this.recoveredUserId = "";
        this.recoveredUserJson = "";
        this.recovered = false;
    }

    public final boolean hasAccessToken() {
        String token = this.accessToken;
        // Both null and a token that StringsKt.isBlank flags count as having no token.
        if (token == null || StringsKt.isBlank(token)) {
            return false;
        }
        return true;
    }

    /**
     * Returns true without a token, without a known expiry, or within the last minute. With
     * expiresAtMs = now + 30000, now > now - 30000 holds, so a refresh is due; a token saved with
     * expiresIn 0 needs refresh at once.
     */
    public final boolean needsRefresh() {
        if (!hasAccessToken()) {
            return true;
        }
        // Refresh one minute before the token expires
        if (this.expiresAtMs <= 0 || System.currentTimeMillis() > this.expiresAtMs - 60000) {
            return true;
        }
        return false;
    }

    public final void restore(RecoveredLogin recoveredLogin, String appId, String hostUid) {
        boolean blank = true;
        if (!StringsKt.isBlank(appId) && !StringsKt.isBlank(hostUid)) {
            blank = false;
        }
        // Both appId and hostUid must get past StringsKt.isBlank, or IllegalArgumentException is thrown
        // before anything is written.
        if (!(!blank)) {
            throw new IllegalArgumentException("Failed requirement.".toString());
        }
        // Multiplying by 1000L does the product in long arithmetic, so large expiresInSeconds
        // values do not overflow int; 7200 seconds adds 7,200,000 ms.
        long expiresAt = System.currentTimeMillis() + (recoveredLogin.expiresInSeconds * 1000L);
        // In-memory fields change only when commit, a synchronous write, reports success; on
        // failure they keep their earlier values and IllegalStateException is thrown. appId and
        // hostUid go to the file only.
        if (this.prefs.edit().putString("auth.access_token", recoveredLogin.accessToken).putString("auth.refresh_token", recoveredLogin.refreshToken).putInt("auth.expires_in", recoveredLogin.expiresInSeconds).putLong("auth.expires_at_ms", expiresAt).putString("agora.app_id", recoveredLogin.agoraAppId).putString("agora.chat_app_key", recoveredLogin.agoraChatAppKey).putString("agora.chat_user_id", recoveredLogin.agoraChatUserId).putString("agora.chat_token", recoveredLogin.agoraChatToken).putInt("agora.chat_token_expire_at", recoveredLogin.agoraChatTokenExpireAt).putString("auth.login_nickname", recoveredLogin.nickname).putString("auth.recovered_user_id", recoveredLogin.userId).putString("auth.recovered_user_json", recoveredLogin.userJson).putString("auth.recovered_app_id", appId).putString("auth.recovered_host_uid", hostUid).putBoolean("auth.recovered_account", true).commit()) {
            this.accessToken = recoveredLogin.accessToken;
            this.refreshToken = recoveredLogin.refreshToken;
            this.expiresAtMs = expiresAt;
            this.agoraAppId = recoveredLogin.agoraAppId;
            this.chatAppKey = recoveredLogin.agoraChatAppKey;
            this.chatUserId = recoveredLogin.agoraChatUserId;
            this.chatToken = recoveredLogin.agoraChatToken;
            this.chatTokenExpireAt = recoveredLogin.agoraChatTokenExpireAt;
            this.loginNickname = recoveredLogin.nickname;
            this.recoveredUserId = recoveredLogin.userId;
            this.recoveredUserJson = recoveredLogin.userJson;
            this.recovered = true;
            return;
        }
        throw new IllegalStateException("failed to persist recovered account".toString());
    }

    /**
     * Sets the token and expiry in memory at once and queues the file write with apply, so other
     * threads see the new token before it reaches disk. The refresh token and chat fields are
     * untouched, and expiresIn 3600 sets the expiry to now plus 3,600,000 ms.
     */
    public final void saveAccessToken(int expiresIn, String token) {
        this.accessToken = token;
        this.expiresAtMs = (expiresIn * 1000L) + System.currentTimeMillis();
        this.prefs.edit().putString("auth.access_token", token).putInt("auth.expires_in", expiresIn).putLong("auth.expires_at_ms", this.expiresAtMs).apply();
    }

    public final boolean saveChatCredentials(int expireAt, String appKey, String userId, String token) {
        // Blank values fall back to the stored ones
        if (StringsKt.isBlank(appKey)) {
            appKey = this.chatAppKey;
        }
        if (StringsKt.isBlank(userId)) {
            userId = this.chatUserId;
        }
        // token has no stored fallback. If it is blank, or appKey or userId is still blank after
        // the fallback, false is returned and nothing changes.
        if (StringsKt.isBlank(appKey) || StringsKt.isBlank(userId) || StringsKt.isBlank(token)) {
            return false;
        }
        this.chatAppKey = appKey;
        this.chatUserId = userId;
        this.chatToken = token;
        // expireAt is stored as given, without any check.
        this.chatTokenExpireAt = expireAt;
        // Written asynchronously with apply after memory is updated; the boolean result reports
        // only validation, not the disk write.
        this.prefs.edit().putString("agora.chat_app_key", this.chatAppKey).putString("agora.chat_user_id", this.chatUserId).putString("agora.chat_token", this.chatToken).putInt("agora.chat_token_expire_at", this.chatTokenExpireAt).apply();
        return true;
    }
}
