/*
 * Turns a JSON login response into a TokenStore.RecoveredLogin, checking fields in a fixed order
 * and throwing ApiException with code 500 at the first one that is missing or invalid.
 * parseRecoveredLogin drives the checks. optString, optInteger and requireString read single
 * values, treating JSON null, blank text and the word "null" as absent. resolveNickname picks a
 * display name from the response, its user object or a fallback.
 */
package auth;

import java.util.Iterator;

import org.json.JSONObject;

import app.api.ApiException;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class LoginResponseParser {
    /**
     * Tries each key in order and returns the first value that yields an int: numbers are
     * truncated by intValue (3.9 gives 3), and other values are trimmed and parsed by
     * StringsKt.toIntOrNull (" 12 " gives 12). Returns null when no key works.
     */
    public static final Integer optInteger(JSONObject json, String... keys) {
        Integer result;
        for (String key : keys) {
            Object value = json.opt(key);
            if (value != null && value != JSONObject.NULL) {
                if (value instanceof Number) {
                    result = ((Number) value).intValue();
                } else {
                    result = StringsKt.toIntOrNull(StringsKt.trim(value.toString()).toString());
                }
                // A value that StringsKt.toIntOrNull cannot turn into an integer falls through to the next key.
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first key whose text is non-empty and not matched to "null" by StringsKt.equals, otherwise
     * null.
     */
    public static final String optString(JSONObject json, String... keys) {
        for (String key : keys) {
            Object value = json.opt(key);
            if (value != null && value != JSONObject.NULL) {
                // Non-string values are read through toString, so a number 5 becomes "5".
                String text = StringsKt.trim(value.toString()).toString();
                if (text.length() > 0 && !StringsKt.equals(text, "null", true)) {
                    return text;
                }
            }
        }
        return null;
    }

    /**
     * Checks the user object, user id, account binding, expires_in and chat token expiry before
     * reading the required strings, so the thrown ApiException's message names the first check
     * that failed.
     */
    public static final TokenStore.RecoveredLogin parseRecoveredLogin(JSONObject json) throws ApiException {
        String userId;
        JSONObject user = json.optJSONObject("user");
        if (user != null) {
            // First usable id among the known key spellings
            Iterator iterator = kotlin.collections.CollectionsKt.listOf(new String[]{"id", "uid", "user_id"}).iterator();
            while (true) {
                if (iterator.hasNext()) {
                    Object value = user.opt((String) iterator.next());
                    // opt gives null only for an absent key; a JSON null arrives as
                    // JSONObject.NULL, whose text "null" is rejected below.
                    if (value != null) {
                        userId = value.toString();
                    } else {
                        userId = null;
                    }
                    // This "null" match is case-sensitive, unlike the one in optString. A blank or
                    // "null" id moves on to the next key, and running out of keys leaves userId
                    // null.
                    if (userId != null && !StringsKt.isBlank(userId) && !Intrinsics.areEqual(userId, "null")) {
                        break;
                    }
                } else {
                    userId = null;
                    break;
                }
            }
            if (userId != null) {
                Double numericId = StringsKt.toDoubleOrNull(userId);
                // An id that is not numeric is kept as it is.
                // Numeric ids must be positive and finite, so "42" passes while "0" and "-5"
                // throw.
                if (numericId == null || (numericId.doubleValue() > 0.0d && !Double.isInfinite(numericId.doubleValue()) && !Double.isNaN(numericId.doubleValue()))) {
                    JSONObject binding = user.optJSONObject("account_binding");
                    // Both flags must be real JSON booleans, so a string "true" or a missing flag
                    // fails this check.
                    if (binding != null && (binding.opt("phone_bound") instanceof Boolean) && (binding.opt("email_bound") instanceof Boolean)) {
                        // optInt returns 0 for a missing or unparseable value, which lands on the
                        // expires_in error below.
                        int expiresIn = json.optInt("expires_in", 0);
                        if (expiresIn > 0) {
                            int tokenExpireAt = json.optInt("token_expire_at", 0);
                            String chatToken = optString(json, "token", "im_token");
                            if (chatToken == null) {
                                chatToken = "";
                            }
                            // A chat token that StringsKt.isBlank does not flag requires a positive
                            // token_expire_at. Without a chat token the expiry may stay 0.
                            if (!StringsKt.isBlank(chatToken) && tokenExpireAt <= 0) {
                                throw new ApiException(500, 500, "验证码登录响应缺少 token_expire_at");
                            }
                            // Each requireString throws for its own key, so the first missing one
                            // of access_token, refresh_token and appid decides the message.
                            String accessToken = requireString("access_token", json);
                            String refreshToken = requireString("refresh_token", json);
                            String appId = requireString("appid", json);
                            // With a chat token, appkey must be present under that exact key;
                            // without one, appkey or app_key is optional and defaults to an empty
                            // string.
                            String appKey = StringsKt.isBlank(chatToken) ^ true ? requireString("appkey", json) : optString(json, "appkey", "app_key");
                            if (appKey == null) {
                                appKey = "";
                            }
                            // The chat user id follows the same rule, read from userId or, when
                            // optional, from user_id as well.
                            String chatUserId = StringsKt.isBlank(chatToken) ^ true ? requireString("userId", json) : optString(json, "userId", "user_id");
                            if (chatUserId == null) {
                                chatUserId = "";
                            }
                            String userJson = user.toString();
                            // resolveNickname gets an empty fallback, so the nickname can be an
                            // empty string but is never null.
                            return new TokenStore.RecoveredLogin(accessToken, refreshToken, expiresIn, appId, appKey, chatUserId, chatToken, tokenExpireAt, userId, userJson, resolveNickname("", json));
                        }
                        throw new ApiException(500, 500, "验证码登录响应缺少 expires_in");
                    }
                    throw new ApiException(500, 500, "验证码登录响应缺少绑定状态");
                }
                throw new ApiException(500, 500, "验证码登录响应用户 ID 无效");
            }
            throw new ApiException(500, 500, "验证码登录响应缺少用户 ID");
        }
        throw new ApiException(500, 500, "验证码登录响应缺少 user");
    }

    /**
     * Reads the key with JSONObject.optString, which gives an empty string for a missing key. The
     * value is trimmed, and ApiException naming the key is thrown when it is empty or matches
     * "null" ignoring case.
     */
    public static final String requireString(String key, JSONObject json) throws ApiException {
        String result;
        String value = json.optString(key);
        String trimmed = StringsKt.trim(value).toString();
        if (!(trimmed.length() > 0) || StringsKt.equals(trimmed, "null", true)) {
            result = null;
        } else {
            result = trimmed;
        }
        if (result != null) {
            return result;
        }
        throw new ApiException(500, 500, "验证码登录响应缺少 " + key);
    }

    /**
     * Checks nickname, nick and name at the top level, then the same keys inside user, then the
     * trimmed fallback; {"user":{"nick":" Ann "}} gives "Ann".
     */
    public static final String resolveNickname(String fallback, JSONObject json) {
        String nickname = optString(json, "nickname", "nick", "name");
        if (nickname == null) {
            String userNickname = null;
            JSONObject user = json.optJSONObject("user");
            if (user != null) {
                userNickname = optString(user, "nickname", "nick", "name");
            }
            if (userNickname == null) {
                userNickname = StringsKt.trim(fallback).toString();
            }
            return userNickname;
        }
        return nickname;
    }
}
