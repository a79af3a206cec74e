/*
 * Static helpers for a live-streaming client: reading room JSON into LiveFeedRoom objects, loading
 * paged room feeds, classifying network errors, canonicalizing hosts, reading streams and files,
 * and small coroutine, view and color utilities. Each feed loader sends one GET through
 * SdkRuntime's auth proxyHttp, requires code 0, and walks data.list. Each entry goes through
 * parseRoomInfo, which calls optIntField and parseShowStatus; parseShowStatus in turn uses
 * optSmallInt. toCanonicalHost relies on parseIpv6Address. Many methods wrap checked exceptions
 * with rethrow. The only shared state is the pair of static fields that cache the reflected
 * view-flags field for setViewFlagsMasked.
 */
package app.live.core;



import androidx.core.view.ViewCompat;

import kotlinx.coroutines.Job;


import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;

import androidx.lifecycle.LifecycleOwner;

import app.bridge.BackgroundErrorLogger;
import app.bridge.ExceptionHandler;
import app.bridge.SdkRuntime;
import config.AppConfig;
import app.domain.DomainRouter;
import logging.AppLog;
import app.player.FirstFrameKind;


import com.tallario.yese.R;

import okhttp3.Route;

import feed.RecommendPage;
import feed.LiveFeedRoom;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.IDN;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;

import androidx.core.view.ViewPropertyAnimatorCompat;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.text.StringsKt;

import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineExceptionHandler;

/**
 * Instances act as an OkHttp Authenticator and CookieJar that do nothing. They never answer an
 * auth challenge, send no cookies and keep none. All other members are static and need no
 * instance.
 */
public class AppUtils implements okhttp3.Authenticator, okhttp3.CookieJar {
    /**
     * Reflected View.mViewFlags, made accessible. It is set on the first setViewFlagsMasked call
     * and stays null when the lookup fails.
     */
    public static Field viewFlagsField;
    /**
     * Becomes true after the first lookup attempt, whether or not it succeeded, so a failed lookup
     * is never retried.
     */
    public static boolean viewFlagsFetched;

    /**
     * Gives the Java class behind a Kotlin KClass, with primitive classes replaced by their
     * wrappers. For example, Int::class maps to int.class and then to Integer.class. Non-primitive
     * classes are returned unchanged. The cast requires a KClass implementation that is a
     * ClassBasedDeclarationContainer; any other implementation fails with ClassCastException.
     */
    public static final Class<?> toBoxedClass(kotlin.reflect.KClass kClass) {
        Class<?> javaClass = ((kotlin.jvm.internal.ClassBasedDeclarationContainer) kClass).getJClass();
        if (!javaClass.isPrimitive()) {
            return javaClass;
        }
        String primitiveName = javaClass.getName();
        // Matches on the primitive's name. All nine primitive names, including void, are covered,
        // so every primitive is replaced.
        switch (primitiveName) {
            case "boolean":
                javaClass = Boolean.class;
                break;
            case "byte":
                javaClass = Byte.class;
                break;
            case "short":
                javaClass = Short.class;
                break;
            case "int":
                javaClass = Integer.class;
                break;
            case "float":
                javaClass = Float.class;
                break;
            case "long":
                javaClass = Long.class;
                break;
            case "double":
                javaClass = Double.class;
                break;
            case "char":
                javaClass = Character.class;
                break;
            case "void":
                javaClass = Void.class;
                break;
        }
        return javaClass;
    }

    /**
     * Computes the last value a progression from start reaches on its way toward end. For a
     * positive step with start < end, the result is end minus ((end mod step − start mod step) mod
     * step). Example: start 1, end 10, step 4 gives 10 − (2 − 1) = 9, so the values are 1, 5, 9.
     * Negative steps mirror this when start > end. In every other case end is returned unchanged,
     * and a zero step throws.
     */
    public static final int alignToStep(int start, int end, int step) {
        if (step <= 0) {
            if (step < 0) {
                if (start > end) {
                    // Example with a negative step: start 10, end 1, step −4 gives absStep 4,
                    // startMod 2, endMod 1 and diff 1. end becomes 2, so the values are 10, 6, 2.
                    int absStep = -step;
                    int startMod = start % absStep;
                    // Java's % keeps the sign of the dividend, so negative remainders are shifted
                    // into [0, absStep). For example, −3 % 4 = −3 becomes 1.
                    if (startMod < 0) {
                        startMod += absStep;
                    }
                    int endMod = end % absStep;
                    if (endMod < 0) {
                        endMod += absStep;
                    }
                    int diff = (startMod - endMod) % absStep;
                    if (diff < 0) {
                        diff += absStep;
                    }
                    end += diff;
                }
            } else {
                throw new IllegalArgumentException("Step is zero.");
            }
        } else if (start < end) {
            // Each remainder is normalized to [0, step) before the difference is taken, so
            // negative start or end values align correctly.
            int endRem = end % step;
            int endMod = endRem < 0 ? endRem + step : endRem;
            int startMod = start % step;
            if (startMod < 0) {
                startMod += step;
            }
            int diff = (endMod - startMod) % step;
            if (diff < 0) {
                diff += step;
            }
            end -= diff;
        }
        return end;
    }

    /**
     * Writes a visibility value straight into the view's private flags field by reflection. It
     * only changes the field and does not call setVisibility, so none of that method's side
     * effects run. Bits 2 and 3 (mask 0xc, covering View.INVISIBLE = 4 and View.GONE = 8) are
     * cleared, and then visibility is ORed in. Example: flags 0x15 with GONE gives 0x11 | 8 =
     * 0x19. The method does nothing when the field cannot be found.
     */
    public void setViewFlagsMasked(int visibility, View view) {
        if (!viewFlagsFetched) {
            try {
                (viewFlagsField = View.class.getDeclaredField("mViewFlags")).setAccessible(true);
            } catch (NoSuchFieldException e) {
                Log.i("ViewUtilsBase", "fetchViewFlagsField: ");
            }
            // Set after the attempt even when it failed, so the reflective lookup runs at most
            // once per process.
            viewFlagsFetched = true;
        }
        Field field = viewFlagsField;
        if (field != null) {
            try {
                int flags = field.getInt(view);
                // replace only the visibility bits of the view flags
                viewFlagsField.setInt(view, visibility | flags & ~0xc);
            } catch (IllegalAccessException ignored) {
            }
        }
    }

    /**
     * Returns null when no room id can be read. A positive numeric room_id is used in decimal
     * form; otherwise its string value is used. Unlike parseRooms, the roomId key is not
     * consulted.
     */
    public static LiveFeedRoom parseRoomInfo(JSONObject roomJson) {
        Integer positiveRtcHostUid = null;
        boolean isLive = true;
        // optLong yields 0 when the key is missing or not numeric, and non-positive values are
        // treated as absent. So a room_id of 123 gives "123", while "abc" and −5 both fall through
        // to optString, giving "abc" and "-5".
        Long roomIdNumber = roomJson.optLong("room_id", 0L);
        if (roomIdNumber.longValue() <= 0L) {
            roomIdNumber = null;
        }
        String id;
        if (roomIdNumber != null) {
            id = roomIdNumber.toString();
        } else {
            // optString returns an empty string for a missing key, so a room with no room_id
            // becomes blank, then null, and the method returns null.
            id = roomJson.optString("room_id");
            if (StringsKt.isBlank(id)) {
                id = null;
            }
            if (id == null) {
                return null;
            }
        }
        // A blank title falls back to room_title, and a blank cover falls back to room_cover.
        // Cover and avatar paths are then resolved through the DomainRouter.
        String title = roomJson.optString("title");
        if (StringsKt.isBlank(title)) {
            title = roomJson.optString("room_title");
        }
        DomainRouter router = SdkRuntime.INSTANCE.getDomainRouter();
        String cover = roomJson.optString("cover");
        if (StringsKt.isBlank(cover)) {
            cover = roomJson.optString("room_cover");
        }
        String coverUrl = router.resolveUrl(cover);
        String nickname = roomJson.optString("nickname");
        String avatarUrl = SdkRuntime.INSTANCE.getDomainRouter().resolveUrl(String.valueOf(roomJson.optString("avatar")));
        // The host uid is rtc_host_uid when it is positive, otherwise host_rtc_uid. optIntField
        // gives 0 for missing or out-of-range values, so when both keys are absent the uid is 0.
        Integer rtcHostUid = optIntField("rtc_host_uid", roomJson);
        if (rtcHostUid.intValue() > 0) {
            positiveRtcHostUid = rtcHostUid;
        }
        int hostUid = positiveRtcHostUid != null ? positiveRtcHostUid.intValue() : optIntField("host_rtc_uid", roomJson);
        String rtcChannel = roomJson.optString("rtc_channel");
        String rtcToken = roomJson.optString("rtc_token");
        int tokenUid = roomJson.optInt("rtc_token_uid", 0);
        long heat = roomJson.optLong("heat", 0L);
        long popularityCount = AppConfig.parseOnlineCount(roomJson);
        // is_live wins over isLive, and a room with neither key counts as live. optBoolean gives
        // false for anything except a boolean true or the string "true".
        if (roomJson.has("is_live")) {
            isLive = roomJson.optBoolean("is_live");
        } else if (roomJson.has("isLive")) {
            isLive = roomJson.optBoolean("isLive");
        }
        // live_kind falls back to liveKind and then to an empty string. show_status falls back to
        // showStatus and then to 0; optInt also uses the fallback when the value is not numeric.
        // The ticket status comes from parseShowStatus.
        return new LiveFeedRoom(id, title, coverUrl, nickname, avatarUrl, hostUid, rtcChannel, rtcToken, tokenUid, heat, popularityCount, isLive, parseShowStatus(roomJson), String.valueOf(roomJson.optString("live_kind", roomJson.optString("liveKind"))), roomJson.optInt("show_status", roomJson.optInt("showStatus", 0)));
    }

    /**
     * Turns a room array into LiveFeedRoom objects, skipping non-object entries and entries with
     * no usable id. It differs from parseRoomInfo in several ways: it also accepts roomId, uses no
     * room_title or room_cover fallback, falls back from a blank nickname to hostName, and reads
     * uids with optUidField. Output order follows the array order.
     */
    public static ArrayList parseRooms(JSONArray roomArray) {
        ArrayList roomLists = new ArrayList(roomArray.length());
        int length = roomArray.length();

        for (int index = 0; index < length; ++index) {
            JSONObject roomJson = roomArray.optJSONObject(index);
            if (roomJson != null) {
                // The same id rules as parseRoomInfo: a positive numeric room_id in decimal form,
                // otherwise the non-blank string room_id, and then the roomId key.
                Long roomIdNumber = roomJson.optLong("room_id", 0L);
                if (roomIdNumber.longValue() <= 0L) {
                    roomIdNumber = null;
                }

                LiveFeedRoom room = null;
                String id = null;

                if (roomIdNumber != null) {
                    id = roomIdNumber.toString();
                } else {
                    id = roomJson.optString("room_id");
                    if (StringsKt.isBlank(id)) {
                        id = null;
                    }

                    if (id == null) {
                        id = roomJson.optString("roomId");
                        if (StringsKt.isBlank(id)) {
                            id = null;
                        }

                        // entries without any room id are skipped
                        if (id == null) {
                            continue;
                        }
                    }
                }

                String title = roomJson.optString("title");
                // The cover is resolved without a room_cover fallback, so a blank cover is passed
                // to resolveUrl unchanged.
                String cover = SdkRuntime.INSTANCE.getDomainRouter().resolveUrl(roomJson.optString("cover"));
                String nickname = roomJson.optString("nickname");
                if (StringsKt.isBlank(nickname)) {
                    nickname = roomJson.optString("hostName");
                }

                String avatar = SdkRuntime.INSTANCE.getDomainRouter().resolveUrl(roomJson.optString("avatar"));
                // A positive rtc_host_uid is preferred; otherwise host_rtc_uid is used, which is 0
                // when missing or out of range.
                Integer rtcHostUid = optUidField("rtc_host_uid", roomJson);
                int hostUID = 0;
                if (rtcHostUid.intValue() > 0) {
                    hostUID = rtcHostUid.intValue();
                } else {
                    hostUID = optUidField("host_rtc_uid", roomJson);
                }

                String rtcChannel = roomJson.optString("rtc_channel");
                String rtcToken = roomJson.optString("rtc_token");
                int tokenUid = roomJson.optInt("rtc_token_uid", 0);
                long heat = roomJson.optLong("heat", 0L);
                long onlineCount = AppConfig.parseOnlineCount(roomJson);
                boolean isLive;
                // The same liveness rule as parseRoomInfo: is_live, then isLive, and live by
                // default.
                if (roomJson.has("is_live")) {
                    isLive = roomJson.optBoolean("is_live");
                } else if (roomJson.has("isLive")) {
                    isLive = roomJson.optBoolean("isLive");
                } else {
                    isLive = true;
                }

                int ticketShowStatus = parseShowStatus(roomJson);
                String liveKind = String.valueOf(roomJson.optString("live_kind", roomJson.optString("liveKind")));
                int showStatus = roomJson.optInt("show_status", roomJson.optInt("showStatus", 0));

                room = new LiveFeedRoom(id, title, cover, nickname, avatar, hostUID, rtcChannel, rtcToken, tokenUid,
                        heat, onlineCount, isLive, ticketShowStatus, liveKind, showStatus);

                roomLists.add(room);
            }
        }

        return roomLists;
    }

    /**
     * Reads a small status code in the range 0 to 3. Numbers are truncated through intValue (2.7
     * gives 2), and strings are trimmed and parsed (" 3 " gives 3). A missing key, JSON null,
     * another type, a string that does not parse, or a value outside 0..3 (for example "4") all
     * give null.
     */
    public static final Integer optSmallInt(String key, JSONObject json) {
        Integer value;
        if (json.has(key) && !json.isNull(key)) {
            Object rawValue = json.opt(key);
            if (rawValue instanceof Number) {
                value = ((Number) rawValue).intValue();
            } else if (rawValue instanceof String) {
                value = StringsKt.toIntOrNull(StringsKt.trim((String) rawValue).toString());
            } else {
                value = null;
            }

            if (value != null) {
                int intValue = value.intValue();
                if (intValue >= 0 && intValue < 4) {
                    return value;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Derives a status code for a room. For "show" rooms (live_kind, or liveKind when live_kind is
     * missing), status 2 gives 2, statuses 0, 1, 3 and 4 give 0, and anything else gives −1. For
     * all other rooms the result is a ticket status from 0 to 3, or 0, or −1, following the steps
     * below. Examples: {"ticket_show_status":3} gives 3, {"ticket":"{\"status\":1}"} gives 1, {}
     * gives 0, and {"ticket_show_status":9} gives −1.
     */
    public static final int parseShowStatus(JSONObject roomJson) {
        boolean isShow = "show".equals(roomJson.optString("live_kind", roomJson.optString("liveKind")));
        int result = -1;
        JSONObject ticket = null;
        if (isShow) {
            // show_status is used whenever that key exists; otherwise showStatus is used. When
            // neither exists, opt gives null and the result stays −1.
            Object rawStatus = roomJson.opt(!roomJson.has("show_status") ? "showStatus" : "show_status");
            Integer status = null;
            if (rawStatus instanceof Number) {
                status = ((Number) rawStatus).intValue();
            } else if (rawStatus instanceof String) {
                status = StringsKt.toIntOrNull(StringsKt.trim((String) rawStatus).toString());
            }

            if (status != null && status.intValue() == 2) {
                result = 2;
            } else if (status != null && (status.intValue() == 0 || status.intValue() == 1
                    || status.intValue() == 3 || status.intValue() == 4)) {
                result = 0;
            }
            return result;
        }

        // The top-level keys are tried in order, and the first value in the range 0..3 is
        // returned.
        String[] ticketStatusKeys = {"ticket_show_status", "ticketShowStatus"};
        for (int index = 0; index < 2; index++) {
            Integer value = optSmallInt(ticketStatusKeys[index], roomJson);
            if (value != null) {
                return value.intValue();
            }
        }
        // The ticket may be an object or JSON text. Text that fails to parse ends up as a
        // Result.Failure and is then treated as having no ticket object.
        Object rawTicket = roomJson.opt("ticket");
        if (rawTicket instanceof JSONObject) {
            ticket = (JSONObject) rawTicket;
        } else if (rawTicket instanceof String) {
            String ticketText = StringsKt.isBlank((String) rawTicket) ? null : (String) rawTicket;
            if (ticketText != null) {
                Object parsed;
                try {
                    parsed = new JSONObject(ticketText);
                } catch (Throwable e) {
                    parsed = kotlin.ResultKt.createFailure(e);
                }
                if (!(parsed instanceof kotlin.Result.Failure)) {
                    ticket = (JSONObject) parsed;
                }
            }
        }
        if (ticket != null) {
            Integer value = optSmallInt("status", ticket);
            if (value != null) {
                return value.intValue();
            }
        }
        // An explicit is_ticket of false means the room has no ticket, so the result is 0. A
        // non-boolean is_ticket takes the true default and does not match.
        if (ticket != null && ticket.has("is_ticket") && !ticket.optBoolean("is_ticket", true)) {
            return 0;
        }
        // A top-level ticket status key that is present but was rejected above gives −1 here,
        // before the no-ticket rule is reached.
        for (int index = 0; index < 2; index++) {
            String key = ticketStatusKeys[index];
            if (roomJson.has(key) && !roomJson.isNull(key)) {
                return result;
            }
        }
        // When there is no ticket at all, the result is 0. A ticket that is present but resolved
        // nothing, such as unparsable text or an object without a valid status, leaves −1.
        if (!roomJson.has("ticket") || roomJson.isNull("ticket")) {
            result = 0;
        }
        return result;
    }

    /**
     * Reads a non-negative int, using 0 as the default. Integer values are returned as they are,
     * with no range check, so Integer −5 gives −5. Other numbers go through longValue and must
     * fall in [0, 2^31): Long −5 gives 0, 3.9 gives 3, and 3000000000 gives 0. Strings are parsed
     * as longs without trimming, so " 7" gives 0. Missing keys, null values and other types give
     * 0.
     */
    public static int optIntField(String key, JSONObject json) {
        if (json.has(key) && !json.isNull(key)) {
            Object rawValue = json.opt(key);
            if (rawValue == null) {
                return 0;
            }
            long value;
            if (rawValue instanceof Integer) {
                return ((Number) rawValue).intValue();
            } else if (rawValue instanceof Long || rawValue instanceof Number) {
                value = ((Number) rawValue).longValue();
            } else {
                if (!(rawValue instanceof String)) {
                    return 0;
                }

                Long parsed = StringsKt.toLongOrNull((String) rawValue);
                if (parsed == null) {
                    return 0;
                }
                value = parsed.longValue();
            }

            // 2147483648 is 2^31, so only values that fit a non-negative int are narrowed;
            // everything else becomes 0.
            return 0L <= value && value < 2147483648L ? (int) value : 0;
        } else {
            return 0;
        }
    }

    /**
     * Applies the same rules as optIntField: Integers pass unchanged, other numbers and numeric
     * strings must lie in [0, 2^31), and anything else gives 0.
     */
    public static int optUidField(String key, JSONObject json) {
        if (json.has(key) && !json.isNull(key)) {
            Object rawValue = json.opt(key);
            if (rawValue == null) {
                return 0;
            } else {
                long longValue;
                if (rawValue instanceof Integer) {
                    return ((Number) rawValue).intValue();
                } else if (rawValue instanceof Long || rawValue instanceof Number) {
                    longValue = ((Number) rawValue).longValue();
                } else {
                    if (!(rawValue instanceof String)) {
                        return 0;
                    }

                    Long parsed = StringsKt.toLongOrNull((String) rawValue);
                    if (parsed == null) {
                        return 0;
                    }

                    longValue = parsed.longValue();
                }

                return 0L <= longValue && longValue < 2147483648L ? (int) longValue : 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Loads one page (size 20) of the follow-recommend feed. A non-zero or missing code logs a
     * warning and gives an empty page with hasMore false. A missing data or list gives the same
     * empty page without a log. The pool token is always empty. Any throwable, including a
     * JSONException from put, is rethrown without being declared.
     */
    public static RecommendPage loadFollowRecommend(int page) {
        try {
            JSONObject params = new JSONObject().put("page", page).put("page_size", 20);
            // the last argument is the default-argument mask of the request call
            JSONObject response = SdkRuntime.INSTANCE.getAuth().proxyHttp("GET", "/room/api/v1/follow/recommend", params, null, null, null);
            int code = response.optInt("code", -1);
            if (code != 0) {
                String warning = "follow/recommend failed code=" + code + " msg=" + response.optString("message");
                AppLog.warn("LiveFeedRepo", warning, null);
                return new RecommendPage(kotlin.collections.CollectionsKt.emptyList(), "", page, false);
            } else {
                JSONObject data = response.optJSONObject("data");
                if (data == null) {
                    return new RecommendPage(kotlin.collections.CollectionsKt.emptyList(), "", page, false);
                } else {
                    JSONArray roomList = data.optJSONArray("list");
                    if (roomList == null) {
                        return new RecommendPage(kotlin.collections.CollectionsKt.emptyList(), "", page, false);
                    } else {
                        ArrayList<LiveFeedRoom> rooms = new ArrayList<>(roomList.length());
                        int length = roomList.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject roomJson = roomList.optJSONObject(i);
                            if (roomJson != null) {
                                LiveFeedRoom room = parseRoomInfo(roomJson);
                                if (room != null) {
                                    rooms.add(room);
                                }
                            }
                        }
                        // Without has_more, a page counts as full when at least 20 rooms were
                        // parsed. Dropped entries count against this, so 20 raw entries with one
                        // unparsable give false.
                        boolean hasMore = data.has("has_more") ? data.optBoolean("has_more") : rooms.size() >= 20;
                        String summary = "follow/recommend page=" + page + " size=" + rooms.size() + " hasMore=" + hasMore;
                        AppLog.info("LiveFeedRepo", summary);
                        return new RecommendPage(rooms, "", page, hasMore);
                    }
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Loads the following list and keeps only rooms that are live now. When a page yields no live
     * rooms but more pages exist, it requests the next page. The returned page number can
     * therefore be higher than the one asked for, and callers should continue from it. Each
     * skipped page is a separate request, and the loop only ends when the server reports no more
     * pages or a page contains a live room.
     */
    public static RecommendPage loadFollowing(int page) {
        try {
            while (true) {
                JSONObject params = new JSONObject().put("page", page).put("page_size", 20);
                JSONObject response = SdkRuntime.INSTANCE.getAuth().proxyHttp("GET", "/room/api/v1/following", params, null, null, null);
                int code = response.optInt("code", -1);
                if (code != 0) {
                    String warning = "following failed code=" + code + " msg=" + response.optString("message");
                    AppLog.warn("LiveFeedRepo", warning, null);
                    return new RecommendPage(kotlin.collections.CollectionsKt.emptyList(), "", page, false);
                } else {
                    JSONObject data = response.optJSONObject("data");
                    if (data == null) {
                        return new RecommendPage(kotlin.collections.CollectionsKt.emptyList(), "", page, false);
                    } else {
                        JSONArray roomList = data.optJSONArray("list");
                        if (roomList == null) {
                            return new RecommendPage(kotlin.collections.CollectionsKt.emptyList(), "", page, false);
                        } else {
                            ArrayList<LiveFeedRoom> rooms = new ArrayList<>(roomList.length());
                            int length = roomList.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject roomJson = roomList.optJSONObject(i);
                                if (roomJson != null) {
                                    // only rooms that are currently live are listed
                                    boolean live;
                                    if (roomJson.has("is_live")) {
                                        live = roomJson.optBoolean("is_live");
                                    } else if (roomJson.has("isLive")) {
                                        live = roomJson.optBoolean("isLive");
                                    } else {
                                        // When neither live flag is present, a room_status of 1
                                        // counts as live.
                                        live = roomJson.optInt("room_status", 0) == 1;
                                    }
                                    if (!live) {
                                        continue;
                                    }
                                    LiveFeedRoom room = parseRoomInfo(roomJson);
                                    if (room != null) {
                                        rooms.add(room);
                                    }
                                }
                            }
                            boolean hasMore;
                            if (data.has("has_more")) {
                                hasMore = data.optBoolean("has_more");
                            } else if (data.has("total")) {
                                // page is widened to long before multiplying, so the product
                                // cannot overflow. Example: total 45 gives hasMore on page 1 (45 >
                                // 20) and page 2 (45 > 40), but not on page 3.
                                hasMore = data.optLong("total") > ((long) page) * 20;
                            } else {
                                // The last fallback counts raw entries before filtering, so a full
                                // page of offline rooms still reports more.
                                hasMore = roomList.length() >= 20;
                            }
                            String summary = "following page=" + page + " raw=" + roomList.length() + " live=" + rooms.size() + " hasMore=" + hasMore;
                            AppLog.info("LiveFeedRepo", summary);
                            // Example: page 1 returns 20 offline rooms with total 45, so page 2 is
                            // fetched. If page 2 is also all offline, page 3 is fetched; when page
                            // 3 has one live room, it is returned with page 3.
                            if (rooms.isEmpty()) {
                                if (hasMore) {
                                    page++;
                                } else {
                                    return new RecommendPage(rooms, "", page, hasMore);
                                }
                            } else {
                                return new RecommendPage(rooms, "", page, hasMore);
                            }
                        }
                    }
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Follows the same flow as loadFollowRecommend against the discover feed: one page of 20,
     * empty results on any failure, and hasMore falls back to counting parsed rooms.
     */
    public static RecommendPage loadDiscoverFeed(int page) {
        try {
            JSONObject params = new JSONObject().put("page", page).put("page_size", 20);
            JSONObject response = SdkRuntime.INSTANCE.getAuth().proxyHttp("GET", "/room/api/v1/discover/feed", params, null, null, null);
            int code = response.optInt("code", -1);
            if (code != 0) {
                String warning = "discover/feed failed code=" + code + " msg=" + response.optString("message");
                AppLog.warn("LiveFeedRepo", warning, null);
                return new RecommendPage(kotlin.collections.CollectionsKt.emptyList(), "", page, false);
            } else {
                JSONObject data = response.optJSONObject("data");
                if (data == null) {
                    return new RecommendPage(kotlin.collections.CollectionsKt.emptyList(), "", page, false);
                } else {
                    JSONArray roomList = data.optJSONArray("list");
                    if (roomList == null) {
                        return new RecommendPage(kotlin.collections.CollectionsKt.emptyList(), "", page, false);
                    } else {
                        ArrayList<LiveFeedRoom> rooms = new ArrayList<>(roomList.length());
                        int length = roomList.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject roomJson = roomList.optJSONObject(i);
                            if (roomJson != null) {
                                LiveFeedRoom room = parseRoomInfo(roomJson);
                                if (room != null) {
                                    rooms.add(room);
                                }
                            }
                        }
                        boolean hasMore = data.has("has_more") ? data.optBoolean("has_more") : rooms.size() >= 20;
                        String summary = "discover/feed page=" + page + " size=" + rooms.size() + " hasMore=" + hasMore;
                        AppLog.info("LiveFeedRepo", summary);

                        return new RecommendPage(rooms, "", page, hasMore);
                    }
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Loads one page of 15 recommended rooms. A non-blank poolToken is sent as pool_token. A
     * non-blank pool_token in the response replaces it; otherwise the caller's token is returned
     * unchanged, including on every failure path, so the caller can keep using it for later pages.
     */
    public static RecommendPage loadRecommend(int page, String poolToken) {
        try {
            JSONObject params = new JSONObject().put("page", page).put("page_size", 15);
            if (!StringsKt.isBlank(poolToken)) {
                params.put("pool_token", poolToken);
            }
            JSONObject response = SdkRuntime.INSTANCE.getAuth().proxyHttp("GET", "/room/api/v1/recommend", params, null, null, null);
            int code = response.optInt("code", -1);
            if (code != 0) {
                String warning = "recommend failed code=" + code + " msg=" + response.optString("message");
                AppLog.warn("LiveFeedRepo", warning, null);
                return new RecommendPage(kotlin.collections.CollectionsKt.emptyList(), poolToken, page, false);
            }
            JSONObject data = response.optJSONObject("data");

            if (data == null) {
                return new RecommendPage(kotlin.collections.CollectionsKt.emptyList(), poolToken, page, false);
            } else {
                JSONArray roomList = data.optJSONArray("list");
                if (roomList == null) {
                    return new RecommendPage(kotlin.collections.CollectionsKt.emptyList(), poolToken, page, false);
                } else {
                    ArrayList<LiveFeedRoom> rooms = new ArrayList<>(roomList.length());
                    int length = roomList.length();
                    for (int index = 0; index < length; index++) {
                        JSONObject roomJson = roomList.optJSONObject(index);
                        if (roomJson != null) {
                            LiveFeedRoom room = parseRoomInfo(roomJson);
                            if (room != null) {
                                rooms.add(room);
                            }
                        }
                    }

                    String newPoolToken = data.optString("pool_token");
                    if (!StringsKt.isBlank(newPoolToken)) {
                        poolToken = newPoolToken;
                    }
                    boolean hasMore;
                    if (data.has("has_more")) {
                        hasMore = data.optBoolean("has_more");
                    } else {
                        // Without has_more, the page counts as full when at least 15 rooms were
                        // parsed.
                        hasMore = rooms.size() >= 15;
                    }

                    // Only the token's length is logged, not the token itself.
                    String summary = "recommend page=" + page + " size=" + rooms.size() + " hasMore=" + hasMore + " poolLen=" + poolToken.length();
                    AppLog.info("LiveFeedRepo", summary);

                    return new RecommendPage(rooms, poolToken, page, hasMore);
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Asks the server whether a room is live, with three possible outcomes. Code 6002 gives FALSE.
     * Code 0 gives is_live, or isLive when is_live is missing. A blank id, any other code, or data
     * without either flag gives null, meaning unknown. Exceptions from proxyHttp are not caught
     * here.
     */
    public static Boolean roomLiveStatus(String roomId) {
        if (StringsKt.isBlank(roomId)) {
            return null;
        }
        Boolean live = null;

        JSONObject response = SdkRuntime.INSTANCE.getAuth().proxyHttp("GET", "/room/api/v1/rooms/" + roomId + "/access-status", null, null, null, null);
        int code = response.optInt("code", -1);
        if (code == 6002) {
            live = Boolean.FALSE;
        } else if (code == 0) {
            JSONObject data = response.optJSONObject("data");
            if (data != null) {
                if (data.has("is_live") && !data.isNull("is_live")) {
                    live = data.optBoolean("is_live");
                } else if (data.has("isLive") && !data.isNull("isLive")) {
                    live = data.optBoolean("isLive");
                }
            }
        }
        String summary = "access-status room=" + roomId + " live=" + (live == null ? "unknown" : live);
        AppLog.info("LiveFeedRepo", summary);
        return live;
    }

    /**
     * Builds a scope made of the given job, the main dispatcher's immediate variant and an
     * ExceptionHandler that reports to BackgroundErrorLogger. The immediate dispatcher runs work
     * in place when already on the main thread. Cancelling the job cancels everything in the
     * scope.
     */
    public static kotlinx.coroutines.CoroutineScope createScope(CompletableJob job) {
        MainCoroutineDispatcher dispatcher = Dispatchers.getMain().getImmediate();
        BackgroundErrorLogger reportFailure = BackgroundErrorLogger.INSTANCE;
        return CoroutineScopeKt.CoroutineScope(job.plus(dispatcher).plus(new ExceptionHandler(reportFailure)));
    }

    /**
     * The comparison is exact and case-sensitive, so "get" and null both count as write methods.
     */
    public static final boolean isWriteMethod(String method) {
        return !"GET".equals(method) && !"HEAD".equals(method);
    }

    /**
     * Cancels every current child of the context's Job while leaving the Job itself active. A
     * context without a Job is left untouched.
     */
    public static void cancelChildJobs(kotlin.coroutines.CoroutineContext coroutineContext) {
        Job job = coroutineContext.get(Job.Key);
        if (job != null) {
            kotlin.sequences.Sequence<Job> children = job.getChildren();
            if (children != null) {
                for (Iterator<Job> it = children.iterator(); it.hasNext();) {
                    Job child = it.next();
                    child.cancel(null);
                }
            }
        }
    }

    /**
     * Only the upper bound is checked, and toIndex equal to size is allowed because it is an
     * exclusive end.
     */
    public static final void checkToIndex(int toIndex, int size) {
        if (toIndex > size) {
            throw new IndexOutOfBoundsException("toIndex (" + toIndex + ") is greater than size (" + size + ").");
        }
    }

    /**
     * isActive is also false for a completed job, so this throws after normal completion as well
     * as after cancellation. A context without a Job never throws.
     */
    public static final void ensureActive(kotlin.coroutines.CoroutineContext coroutineContext) {
        Job job = coroutineContext.get(Job.Key);
        if (job != null && !job.isActive()) {
            throw job.getCancellationException();
        }
    }

    /**
     * Throwable.addSuppressed rejects suppressing an exception into itself with
     * IllegalArgumentException, so that case is skipped.
     */
    public static void addSuppressedSafe(Throwable throwable, Throwable exception) {
        if (throwable != exception) {
            kotlin.ExceptionsKt.addSuppressed(throwable, exception);
        }
    }

    /**
     * Decides whether a failed call may be retried. Canceled calls and calls whose response had
     * started are never retried. A CertificateException or SSLPeerUnverifiedException anywhere in
     * the cause chain rules out a retry. Otherwise the top error must be a DNS, connect, no-route
     * or timeout failure, or an SSLException or SocketException whose chain has a message
     * containing "connection reset" or "ECONNRESET", ignoring case. Example:
     * SocketException("Connection reset") returns true.
     */
    public static boolean isRetryableError(IOException error, boolean responseStarted, boolean canceled) {
        if (!canceled && !responseStarted) {

            ArrayList<Throwable> causes = new ArrayList<>();

            // collect the cause chain, stopping on cycles or after 16 entries
            for (Throwable cause = error; cause != null; cause = cause.getCause()) {
                // contains compares by identity for throwables that do not override equals, so a
                // cyclic cause chain stops at the first repeat.
                if (causes.contains(cause) || causes.size() >= 16) {
                    break;
                }
                causes.add(cause);
            }

            Iterator<Throwable> it = causes.iterator();
            while (it.hasNext()) {
                Throwable chainedError = it.next();
                // SSLPeerUnverifiedException is itself an SSLException, so it is caught here
                // before the reset-message check below can allow a retry.
                if ((chainedError instanceof CertificateException || chainedError instanceof SSLPeerUnverifiedException)) {
                    return false;
                }
            }

            // ConnectException and NoRouteToHostException are SocketExceptions, but they return
            // true here without any message check.
            if ((error instanceof UnknownHostException || (error instanceof ConnectException || (error instanceof NoRouteToHostException || error instanceof SocketTimeoutException)))) {
                return true;
            }

            if ((error instanceof SSLException || error instanceof SocketException) && (!causes.isEmpty())) {
                Iterator<Throwable> chainIterator = causes.iterator();
                while (chainIterator.hasNext()) {
                    Throwable chainedError = chainIterator.next();
                    String message = chainedError.getMessage();
                    if (message == null) {
                        message = "";
                    }
                    if (!StringsKt.contains(message, "connection reset", true)) {
                        if (!StringsKt.contains(message, "ECONNRESET", true)) {
                            continue;
                        }
                    }
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * In non-strict mode any kind is accepted, including null; in strict mode only a physical
     * first frame is.
     */
    public static final boolean isFirstFrameAccepted(FirstFrameKind kind, boolean strict) {
        return kind == FirstFrameKind.PHYSICAL_FIRST_FRAME || !strict;
    }

    /**
     * Type 1 gives CutCornerTreatment. Type 0 and any other value give RoundedCornerTreatment.
     */
    public static com.google.android.material.shape.CornerTreatment createTaskFor(int type) {
        com.google.android.material.shape.CornerTreatment task = null;
        if (type != 0) {
            if (type != 1) {
                task = new com.google.android.material.shape.RoundedCornerTreatment();
            } else {
                task = new com.google.android.material.shape.CutCornerTreatment();
            }
        } else {
            task = new com.google.android.material.shape.RoundedCornerTreatment();
        }
        return task;
    }

    public static final byte[] readAllBytes(FileInputStream fileInputStream) throws IOException {
        // The buffer starts at available() when that exceeds 8192. The stream is read to its end
        // but not closed here.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(Math.max(8192, fileInputStream.available()));
        copyStream(fileInputStream, byteArrayOutputStream, 8192);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Stores the owner under the tag key that androidx's ViewTreeLifecycleOwner lookup reads, so
     * children of this view can find it.
     */
    public static final void setViewLifecycleOwner(View view, LifecycleOwner owner) {
        view.setTag(R.id.view_tree_lifecycle_owner, owner);
    }

    /**
     * Copies until read returns −1 and returns the byte count. Reads of 0 bytes continue the loop.
     * Neither stream is flushed or closed. IOExceptions are rethrown without being declared.
     */
    public static final long copyStream(InputStream inputStream, OutputStream outputStream, int bufferSize) {
        try {
            long length = 0L;
            byte[] buffer = new byte[bufferSize];
            for (int read = inputStream.read(buffer); read >= 0; read = inputStream.read(buffer)) {
                outputStream.write(buffer, 0, read);
                length += (long) read;
            }
            return length;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static void copyStreamBuffered(InputStream inputStream, OutputStream outputStream) {
        copyStream(inputStream, outputStream, 8192);
    }

    /**
     * Decodes the whole file as UTF-8 and closes the reader on both success and failure. A missing
     * file throws FileNotFoundException, rethrown unchecked.
     */
    public static String readFileText(File file) {
        try {
            Charset charset = Charset.forName("UTF-8");
            InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file), charset);
            String text;
            try {
                text = kotlin.io.TextStreamsKt.readText(inputStreamReader);
            } catch (Throwable e) {
                try {
                    throw e;
                } finally {
                    kotlin.io.CloseableKt.closeFinally(inputStreamReader, e);
                }
            }
            kotlin.io.CloseableKt.closeFinally(inputStreamReader, null);
            return text;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static final boolean isNonZero(int value) {
        return value != 0;
    }

    /**
     * Scales the foreground's alpha by alphaFactor and composites it over the background. Example:
     * alpha 200 with factor 0.5 gives 100. setAlphaComponent requires the scaled alpha to stay
     * within 0..255.
     */
    public static int blendColorAlpha(int background, int foreground, float alphaFactor) {
        return androidx.core.graphics.ColorUtils.compositeColors(androidx.core.graphics.ColorUtils.setAlphaComponent(foreground, Math.round(Color.alpha(foreground) * alphaFactor)), background);
    }

    /**
     * Parses input[pos, limit) as IPv6 text without brackets. It allows one "::" and a trailing
     * dotted IPv4 part, and returns null on any malformed input. b is the next byte to fill, and
     * compress marks where "::" appeared. Example "::1": "::" sets b = 2 and compress = 2, and "1"
     * fills bytes 2..3. At the end those two bytes move to 14..15 and bytes 2..13 are zeroed.
     */
    public static final InetAddress parseIpv6Address(int pos, int limit, String input) {
        try {
            byte[] address = new byte[16];
            int b = 0;
            int compress = -1;
            int groupOffset = -1;
            while (pos < limit) {
                if (b == 16) {
                    return null;
                }
                int afterDoubleColon = pos + 2;
                if (afterDoubleColon <= limit && StringsKt.startsWith(input, "::", pos, false)) {
                    // A second "::" is invalid.
                    if (compress != -1) {
                        return null;
                    }
                    b += 2;
                    if (afterDoubleColon == limit) {
                        compress = b;
                        break;
                    }
                    compress = b;
                    groupOffset = afterDoubleColon;
                } else {
                    // After the first group, each group must follow a ':' that is skipped here. A
                    // '.' instead means the group just read began an IPv4 part, which is parsed
                    // again below.
                    if (b != 0) {
                        if (!StringsKt.startsWith(input, ":", pos, false)) {
                            if (StringsKt.startsWith(input, ".", pos, false)) {
                                // embedded IPv4 address in the last 32 bits
                                int addressOffset;
                                int v4Start = addressOffset = b - 2;
                                int partEnd;
                                for (; groupOffset < limit; groupOffset = partEnd) {
                                    if (addressOffset == 16) {
                                        return null;
                                    }
                                    if (addressOffset != v4Start) {
                                        if (input.charAt(groupOffset) != '.') {
                                            return null;
                                        }
                                        groupOffset++;
                                    }
                                    int value = 0;
                                    for (partEnd = groupOffset; partEnd < limit; partEnd++) {
                                        char digitChar = input.charAt(partEnd);
                                        if (digitChar < '0' || digitChar > '9') {
                                            break;
                                        }
                                        // Leading zeros are rejected, so "01" and "00" fail while
                                        // a single "0" is allowed. Each part must also stay at or
                                        // below 255.
                                        if (value == 0 && groupOffset != partEnd) {
                                            return null;
                                        }
                                        value = value * 10 + digitChar - 48;
                                        if (value > 255) {
                                            return null;
                                        }
                                    }
                                    if (partEnd - groupOffset == 0) {
                                        return null;
                                    }
                                    address[addressOffset] = (byte) value;
                                    addressOffset++;
                                }
                                // Exactly four dotted parts must end two bytes past the original
                                // b; otherwise the address is invalid.
                                if (addressOffset == b + 2) {
                                    b += 2;
                                    break;
                                }
                            }
                            return null;
                        }
                        pos++;
                    }
                    groupOffset = pos;
                }
                pos = groupOffset;
                int value = 0;
                for (; pos < limit; pos++) {
                    int digit = Character.digit(input.charAt(pos), 16);
                    if (digit == -1) {
                        break;
                    }
                    value = (value << 4) + digit;
                }
                int groupLength = pos - groupOffset;
                // A group needs one to four hex digits; an empty or longer group gives null.
                if (groupLength == 0 || groupLength > 4) {
                    return null;
                }
                int lowIndex = b + 1;
                address[b] = (byte) (value >>> 8 & 0xff);
                b += 2;
                address[lowIndex] = (byte) (value & 0xff);
            }
            // Fewer than 16 bytes are valid only with "::". The bytes after compress move to the
            // end, and the gap between is filled with zeros.
            if (b != 16) {
                if (compress == -1) {
                    return null;
                }
                int moved = b - compress;
                System.arraycopy(address, compress, address, 16 - moved, moved);
                Arrays.fill(address, compress, 16 - b + compress, (byte) 0);
            }
            return InetAddress.getByAddress(address);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Appends one element in joinToString style. With a transform, its result must be a
     * CharSequence, or a ClassCastException follows. Characters are appended as chars, and other
     * objects via String.valueOf. A null element or null transform result is appended by
     * StringBuilder as "null".
     */
    public static void appendElement(StringBuilder builder, Object element, kotlin.jvm.functions.Function1 transform) throws IOException {
        CharSequence text;
        if (transform != null) {
            element = transform.invoke(element);
            text = (CharSequence) element;
        } else if (element != null && !(element instanceof CharSequence)) {
            if (element instanceof Character) {
                ((Appendable) builder).append(((Character) element).charValue());
                return;
            }
            text = String.valueOf(element);
        } else {
            text = (CharSequence) element;
        }
        ((Appendable) builder).append(text);
    }

    /**
     * Canonicalizes a URL host. Anything containing ':' is parsed as IPv6, with or without
     * brackets, and written in short lowercase form; for example "[2001:DB8:0:0:0:0:0:1]" gives
     * "2001:db8::1". IPv4-mapped addresses give dotted IPv4. Other hosts go through IDN to ASCII
     * and lower case. The result is null for invalid IPs, IDN errors, empty output or forbidden
     * characters.
     */
    public static final String toCanonicalHost(String host) {
        int byteIndex = 0;
        boolean hasColon = StringsKt.contains(host, ":", false);
        String result = null;
        int zeroRunStart = -1;
        if (hasColon) {
            InetAddress inetAddress;
            if (StringsKt.startsWith(host, "[", false) && StringsKt.endsWith(host, "]", false)) {
                inetAddress = parseIpv6Address(1, host.length() - 1, host);
            } else {
                inetAddress = parseIpv6Address(0, host.length(), host);
            }
            if (inetAddress == null) {
                return null;
            }
            byte[] address = inetAddress.getAddress();
            if (address.length == 16) {
                // find the longest run of zero groups to compress as "::"
                int zeroRunLength = 0;
                int runEnd;
                // Finds the longest run of zero groups, counted in bytes. Only runs of at least
                // two groups (4 bytes) qualify, and the strict comparison keeps the earliest of
                // equally long runs, so a single zero group is printed as "0".
                for (int i = 0; i < address.length; i = runEnd + 2) {
                    for (runEnd = i; runEnd < 16 && address[runEnd] == 0 && address[runEnd + 1] == 0; runEnd += 2) {
                    }
                    int runLength = runEnd - i;
                    if (runLength > zeroRunLength && runLength >= 4) {
                        zeroRunStart = i;
                        zeroRunLength = runLength;
                    }
                }
                okio.Buffer buffer = new okio.Buffer();
                while (byteIndex < address.length) {
                    // At the run start one ':' is written, and the ':' before the next group
                    // completes "::". A run that reaches the end needs a second ':'. Examples:
                    // "::1", "1::", and "2001:db8::1", where bytes 4..13 are skipped.
                    if (byteIndex == zeroRunStart) {
                        buffer.writeByte(58);
                        byteIndex += zeroRunLength;
                        if (byteIndex == 16) {
                            buffer.writeByte(58);
                        }
                        continue;
                    }
                    if (byteIndex > 0) {
                        buffer.writeByte(58);
                    }
                    byte highByte = address[byteIndex];
                    // Okio writes lowercase hex without leading zeros, so 0x0db8 becomes "db8".
                    buffer.writeHexadecimalUnsignedLong((highByte & 255) << 8 | address[byteIndex + 1] & 255);
                    byteIndex += 2;
                }
                return buffer.readUtf8();
            }
            // A 4-byte address comes from an IPv4-mapped input and is returned in dotted form.
            if (address.length != 4) {
                throw new AssertionError("Invalid IPv6 address: '" + host + "'");
            }
            return inetAddress.getHostAddress();
        }
        try {
            // IDN.toASCII throws IllegalArgumentException for labels it cannot convert; that is
            // caught below and gives null.
            String ascii = IDN.toASCII(host);
            String lowerCase = ascii.toLowerCase(Locale.US);
            if (lowerCase.length() == 0) {
                return null;
            }
            int length = lowerCase.length();
            for (int i = 0; i < length; i++) {
                char ch = lowerCase.charAt(i);
                // Control characters, non-ASCII characters and URL delimiters make the host
                // invalid. result is still null at this point.
                if (ch <= 31 || ch >= 127 || StringsKt.indexOf(" #%/:?@[\\]", ch, 0, false) != -1) {
                    return result;
                }
            }
            result = lowerCase;
        } catch (IllegalArgumentException ignored) {
        }
        return result;
    }

    /**
     * Throws IllegalArgumentException with no message for negative values.
     */
    public static void requireNonNegative(int value) {
        if (!(value >= 0)) {
            throw new IllegalArgumentException();
        }
    }

    public static void requireNonNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }

    /**
     * The message comes before the condition in the argument order.
     */
    public static void requireCondition(String message, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Returning null tells OkHttp not to retry, so the challenge response goes back to the caller.
     */
    @Override
    public okhttp3.Request authenticate(Route route, okhttp3.Response response) {
        return null;
    }

    /**
     * No cookies are ever attached to requests.
     */
    @Override
    public List<okhttp3.Cookie> loadForRequest(okhttp3.HttpUrl url) {
        return Collections.emptyList();
    }

    /**
     * Cookies from responses are discarded.
     */
    @Override
    public void saveFromResponse(okhttp3.HttpUrl url, List<okhttp3.Cookie> cookies) {
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Generic erasure makes the cast unchecked, so the throwable is thrown unchanged. The
        // RuntimeException return type exists only so callers can write "throw rethrow(e)" and
        // satisfy the compiler.
        throw (T) thrown;
    }
}
