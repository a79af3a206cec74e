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

public class AppUtils implements okhttp3.Authenticator, okhttp3.CookieJar {
    public static Field viewFlagsField;
    public static boolean viewFlagsFetched;

    /**
     * Non-primitive classes come back unchanged. Primitives, void included, map to their wrapper
     * class.
     */
    public static final Class<?> toBoxedClass(kotlin.reflect.KClass kClass) {
        Class<?> javaClass = ((kotlin.jvm.internal.ClassBasedDeclarationContainer) kClass).getJClass();
        if (!javaClass.isPrimitive()) {
            return javaClass;
        }
        String str = javaClass.getName();
        switch (str) {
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
     * Returns the last value of the progression from start toward end by step that does not pass
     * end. With step 3, start 0 and end 10, diff=(1-0)%3=1, so the result is 9. With step -3,
     * start 10 and end 0, diff=(1-0)%3=1, so the result is 1. An empty range (start >= end for a
     * positive step, start <= end for a negative one) returns end unchanged. Step 0 throws.
     */
    public static final int alignToStep(int start, int end, int step) {
        if (step <= 0) {
            if (step < 0) {
                if (start > end) {
                    int absStep = -step;
                    // Java's % keeps the sign of the dividend, so each remainder is shifted into
                    // [0, absStep) before use.
                    int startMod = start % absStep;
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
     * The reflective lookup runs only once. viewFlagsFetched is set even when the field is
     * missing, and every call after that does nothing.
     */
    public void setViewFlagsMasked(int visibility, View view) {
        if (!viewFlagsFetched) {
            try {
                (viewFlagsField = View.class.getDeclaredField("mViewFlags")).setAccessible(true);
            } catch (NoSuchFieldException e) {
                Log.i("ViewUtilsBase", "fetchViewFlagsField: ");
            }
            viewFlagsFetched = true;
        }
        Field field = viewFlagsField;
        if (field != null) {
            try {
                // visibility should hold only bits within 0xc, since any other bits set in it are
                // ORed into the flags too.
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
    public static LiveFeedRoom parseRoomInfo(JSONObject jSONObject) {
        Integer num = null;
        boolean z = true;
        Long roomIdNumber = jSONObject.optLong("room_id", 0L);
        if (roomIdNumber.longValue() <= 0L) {
            roomIdNumber = null;
        }
        String id;
        if (roomIdNumber != null) {
            id = roomIdNumber.toString();
        } else {
            id = jSONObject.optString("room_id");
            if (StringsKt.isBlank(id)) {
                id = null;
            }
            if (id == null) {
                return null;
            }
        }
        String title = jSONObject.optString("title");
        if (StringsKt.isBlank(title)) {
            title = jSONObject.optString("room_title");
        }
        DomainRouter router = SdkRuntime.INSTANCE.getDomainRouter();
        String cover = jSONObject.optString("cover");
        if (StringsKt.isBlank(cover)) {
            cover = jSONObject.optString("room_cover");
        }
        String str1 = router.resolveUrl(cover);
        String nickname = jSONObject.optString("nickname");
        String str2 = SdkRuntime.INSTANCE.getDomainRouter().resolveUrl(String.valueOf(jSONObject.optString("avatar")));
        // rtc_host_uid is used when positive, otherwise host_rtc_uid. Both read as 0 when missing
        // or invalid.
        Integer rtcHostUid = optIntField("rtc_host_uid", jSONObject);
        if (rtcHostUid.intValue() > 0) {
            num = rtcHostUid;
        }
        int intValue = num != null ? num.intValue() : optIntField("host_rtc_uid", jSONObject);
        String string2 = jSONObject.optString("rtc_channel");
        String string3 = jSONObject.optString("rtc_token");
        int tokenUid = jSONObject.optInt("rtc_token_uid", 0);
        long heat = jSONObject.optLong("heat", 0L);
        long popularityCount = AppConfig.parseOnlineCount(jSONObject);
        // Rooms without is_live or isLive default to live.
        if (jSONObject.has("is_live")) {
            z = jSONObject.optBoolean("is_live");
        } else if (jSONObject.has("isLive")) {
            z = jSONObject.optBoolean("isLive");
        }
        return new LiveFeedRoom(id, title, str1, nickname, str2, intValue, string2, string3, tokenUid, heat, popularityCount, z, parseShowStatus(jSONObject), String.valueOf(jSONObject.optString("live_kind", jSONObject.optString("liveKind"))), jSONObject.optInt("show_status", jSONObject.optInt("showStatus", 0)));
    }

    /**
     * Null entries, and entries with neither room_id nor roomId, are skipped. hostName fills in a
     * missing nickname.
     */
    public static ArrayList parseRooms(JSONArray JSONArray) {
        ArrayList roomLists = new ArrayList(JSONArray.length());
        int length = JSONArray.length();

        for (int index = 0; index < length; ++index) {
            JSONObject jSONObject = JSONArray.optJSONObject(index);
            if (jSONObject != null) {
                Long roomIdNumber = jSONObject.optLong("room_id", 0L);
                if (roomIdNumber.longValue() <= 0L) {
                    roomIdNumber = null;
                }

                LiveFeedRoom room = null;
                String id = null;

                if (roomIdNumber != null) {
                    id = roomIdNumber.toString();
                } else {
                    id = jSONObject.optString("room_id");
                    if (StringsKt.isBlank(id)) {
                        id = null;
                    }

                    if (id == null) {
                        id = jSONObject.optString("roomId");
                        if (StringsKt.isBlank(id)) {
                            id = null;
                        }

                        // entries without any room id are skipped
                        if (id == null) {
                            continue;
                        }
                    }
                }

                String title = jSONObject.optString("title");
                String cover = SdkRuntime.INSTANCE.getDomainRouter().resolveUrl(jSONObject.optString("cover"));
                String nickname = jSONObject.optString("nickname");
                if (StringsKt.isBlank(nickname)) {
                    nickname = jSONObject.optString("hostName");
                }

                String avatar = SdkRuntime.INSTANCE.getDomainRouter().resolveUrl(jSONObject.optString("avatar"));
                Integer rtcHostUid = optUidField("rtc_host_uid", jSONObject);
                int hostUID = 0;
                if (rtcHostUid.intValue() > 0) {
                    hostUID = rtcHostUid.intValue();
                } else {
                    hostUID = optUidField("host_rtc_uid", jSONObject);
                }

                String rtcChannel = jSONObject.optString("rtc_channel");
                String rtcToken = jSONObject.optString("rtc_token");
                int tokenUid = jSONObject.optInt("rtc_token_uid", 0);
                long heat = jSONObject.optLong("heat", 0L);
                long onlineCount = AppConfig.parseOnlineCount(jSONObject);
                boolean isLive;
                if (jSONObject.has("is_live")) {
                    isLive = jSONObject.optBoolean("is_live");
                } else if (jSONObject.has("isLive")) {
                    isLive = jSONObject.optBoolean("isLive");
                } else {
                    isLive = true;
                }

                int ticketShowStatus = parseShowStatus(jSONObject);
                String liveKind = String.valueOf(jSONObject.optString("live_kind", jSONObject.optString("liveKind")));
                int showStatus = jSONObject.optInt("show_status", jSONObject.optInt("showStatus", 0));

                room = new LiveFeedRoom(id, title, cover, nickname, avatar, hostUID, rtcChannel, rtcToken, tokenUid,
                        heat, onlineCount, isLive, ticketShowStatus, liveKind, showStatus);

                roomLists.add(room);
            }
        }

        return roomLists;
    }

    /**
     * Returns the value only when it lies in 0–3, accepting Number values (truncated to int) and
     * numeric strings. Otherwise returns null.
     */
    public static final Integer optSmallInt(String str, JSONObject jSONObject) {
        Integer value;
        if (jSONObject.has(str) && !jSONObject.isNull(str)) {
            Object object = jSONObject.opt(str);
            if (object instanceof Number) {
                value = ((Number) object).intValue();
            } else if (object instanceof String) {
                value = StringsKt.toIntOrNull(StringsKt.trim((String) object).toString());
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
     * For "show" rooms returns 2, 0 or -1. Otherwise returns a ticket status of 0–3, 0 when there
     * is no ticket, or -1 when the status is undetermined.
     */
    public static final int parseShowStatus(JSONObject jSONObject) {
        boolean equals = "show".equals(jSONObject.optString("live_kind", jSONObject.optString("liveKind")));
        int result = -1;
        JSONObject ticket = null;
        if (equals) {
            // show_status wins when present, even if null. showStatus is read only when
            // show_status is absent.
            Object opt = jSONObject.opt(!jSONObject.has("show_status") ? "showStatus" : "show_status");
            Integer status = null;
            if (opt instanceof Number) {
                status = ((Number) opt).intValue();
            } else if (opt instanceof String) {
                status = StringsKt.toIntOrNull(StringsKt.trim((String) opt).toString());
            }

            // Status 2 maps to 2, and statuses 0, 1, 3 and 4 map to 0. Anything else, or a missing
            // value, gives -1.
            if (status != null && status.intValue() == 2) {
                result = 2;
            } else if (status != null && (status.intValue() == 0 || status.intValue() == 1
                    || status.intValue() == 3 || status.intValue() == 4)) {
                result = 0;
            }
            return result;
        }

        // The first of these keys holding a value in 0–3 decides the result.
        String[] ticketStatusKeys = {"ticket_show_status", "ticketShowStatus"};
        for (int index = 0; index < 2; index++) {
            Integer value = optSmallInt(ticketStatusKeys[index], jSONObject);
            if (value != null) {
                return value.intValue();
            }
        }
        // ticket may be an object or a JSON string. Text that fails to parse leaves ticket null.
        Object opt = jSONObject.opt("ticket");
        if (opt instanceof JSONObject) {
            ticket = (JSONObject) opt;
        } else if (opt instanceof String) {
            String ticketText = StringsKt.isBlank((String) opt) ? null : (String) opt;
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
        // is_ticket matters only when present and false; a non-boolean value falls back to true.
        if (ticket != null && ticket.has("is_ticket") && !ticket.optBoolean("is_ticket", true)) {
            return 0;
        }
        // A status key that is present but out of range gives -1 instead of the no-ticket default
        // of 0.
        for (int index = 0; index < 2; index++) {
            String key = ticketStatusKeys[index];
            if (jSONObject.has(key) && !jSONObject.isNull(key)) {
                return result;
            }
        }
        // With no ticket at all the room gets 0. A ticket without a usable status stays -1.
        if (!jSONObject.has("ticket") || jSONObject.isNull("ticket")) {
            result = 0;
        }
        return result;
    }

    /**
     * Returns a value in 0..2147483647. Missing, null, non-numeric or out-of-range values give 0.
     * Fractions are truncated (12.7 gives 12), and "3000000000" gives 0. An Integer is returned as
     * is, negatives included.
     */
    public static int optIntField(String str, JSONObject jSONObject) {
        if (jSONObject.has(str) && !jSONObject.isNull(str)) {
            Object opt = jSONObject.opt(str);
            if (opt == null) {
                return 0;
            }
            long value;
            if (opt instanceof Integer) {
                return ((Number) opt).intValue();
            } else if (opt instanceof Long || opt instanceof Number) {
                value = ((Number) opt).longValue();
            } else {
                if (!(opt instanceof String)) {
                    return 0;
                }

                Long parsed = StringsKt.toLongOrNull((String) opt);
                if (parsed == null) {
                    return 0;
                }
                value = parsed.longValue();
            }

            return 0L <= value && value < 2147483648L ? (int) value : 0;
        } else {
            return 0;
        }
    }

    /**
     * Same rules as optIntField.
     */
    public static int optUidField(String str, JSONObject jSONObject) {
        if (jSONObject.has(str) && !jSONObject.isNull(str)) {
            Object opt = jSONObject.opt(str);
            if (opt == null) {
                return 0;
            } else {
                long longValue;
                if (opt instanceof Integer) {
                    return ((Number) opt).intValue();
                } else if (opt instanceof Long || opt instanceof Number) {
                    longValue = ((Number) opt).longValue();
                } else {
                    if (!(opt instanceof String)) {
                        return 0;
                    }

                    Long parsed = StringsKt.toLongOrNull((String) opt);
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
     * A non-zero code, missing data or a missing list yields an empty page with hasMore false.
     * Without has_more, 20 or more parsed rooms mean more may follow. Exceptions, checked ones
     * included, pass through unchanged.
     */
    public static RecommendPage loadFollowRecommend(int page) {
        try {
            JSONObject jSONObject_ = new JSONObject().put("page", page).put("page_size", 20);
            // the last argument is the default-argument mask of the request call
            JSONObject jSONObject = SdkRuntime.INSTANCE.getAuth().proxyHttp("GET", "/room/api/v1/follow/recommend", jSONObject_, null, null, null);
            int code = jSONObject.optInt("code", -1);
            if (code != 0) {
                String stringBuilder = "follow/recommend failed code=" + code + " msg=" + jSONObject.optString("message");
                AppLog.warn("LiveFeedRepo", stringBuilder, null);
                return new RecommendPage(kotlin.collections.CollectionsKt.emptyList(), "", page, false);
            } else {
                JSONObject JSONObject_data = jSONObject.optJSONObject("data");
                if (JSONObject_data == null) {
                    return new RecommendPage(kotlin.collections.CollectionsKt.emptyList(), "", page, false);
                } else {
                    JSONArray JSONArray_list = JSONObject_data.optJSONArray("list");
                    if (JSONArray_list == null) {
                        return new RecommendPage(kotlin.collections.CollectionsKt.emptyList(), "", page, false);
                    } else {
                        ArrayList<LiveFeedRoom> arrayList = new ArrayList<>(JSONArray_list.length());
                        int length = JSONArray_list.length();
                        for (int i4 = 0; i4 < length; i4++) {
                            JSONObject optJSONObject = JSONArray_list.optJSONObject(i4);
                            if (optJSONObject != null) {
                                LiveFeedRoom parseRoomInfo = parseRoomInfo(optJSONObject);
                                if (parseRoomInfo != null) {
                                    arrayList.add(parseRoomInfo);
                                }
                            }
                        }
                        boolean z2 = JSONObject_data.has("has_more") ? JSONObject_data.optBoolean("has_more") : arrayList.size() >= 20;
                        String stringBuilder2 = "follow/recommend page=" + page + " size=" + arrayList.size() + " hasMore=" + z2;
                        AppLog.info("LiveFeedRepo", stringBuilder2);
                        return new RecommendPage(arrayList, "", page, z2);
                    }
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Requests 20 followed rooms per page and keeps only the live ones. If a page has no live room
     * but the server reports more, the next page is fetched. The returned page number can
     * therefore be higher than the one asked for, and callers must continue from the returned
     * page.
     */
    public static RecommendPage loadFollowing(int page) {
        try {
            while (true) {
                JSONObject jSONObject_ = new JSONObject().put("page", page).put("page_size", 20);
                JSONObject jSONObject = SdkRuntime.INSTANCE.getAuth().proxyHttp("GET", "/room/api/v1/following", jSONObject_, null, null, null);
                int code = jSONObject.optInt("code", -1);
                if (code != 0) {
                    String stringBuilder = "following failed code=" + code + " msg=" + jSONObject.optString("message");
                    AppLog.warn("LiveFeedRepo", stringBuilder, null);
                    return new RecommendPage(kotlin.collections.CollectionsKt.emptyList(), "", page, false);
                } else {
                    JSONObject JSONObject_data = jSONObject.optJSONObject("data");
                    if (JSONObject_data == null) {
                        return new RecommendPage(kotlin.collections.CollectionsKt.emptyList(), "", page, false);
                    } else {
                        JSONArray JSONArray_list = JSONObject_data.optJSONArray("list");
                        if (JSONArray_list == null) {
                            return new RecommendPage(kotlin.collections.CollectionsKt.emptyList(), "", page, false);
                        } else {
                            ArrayList<LiveFeedRoom> arrayList = new ArrayList<>(JSONArray_list.length());
                            int length = JSONArray_list.length();
                            for (int i4 = 0; i4 < length; i4++) {
                                JSONObject optJSONObject = JSONArray_list.optJSONObject(i4);
                                if (optJSONObject != null) {
                                    // only rooms that are currently live are listed
                                    boolean live;
                                    if (optJSONObject.has("is_live")) {
                                        live = optJSONObject.optBoolean("is_live");
                                    } else if (optJSONObject.has("isLive")) {
                                        live = optJSONObject.optBoolean("isLive");
                                    } else {
                                        // Without an is_live or isLive flag, a room counts as live
                                        // only when room_status is 1.
                                        live = optJSONObject.optInt("room_status", 0) == 1;
                                    }
                                    if (!live) {
                                        continue;
                                    }
                                    LiveFeedRoom parseRoomInfo = parseRoomInfo(optJSONObject);
                                    if (parseRoomInfo != null) {
                                        arrayList.add(parseRoomInfo);
                                    }
                                }
                            }
                            boolean z2;
                            if (JSONObject_data.has("has_more")) {
                                z2 = JSONObject_data.optBoolean("has_more");
                            } else if (JSONObject_data.has("total")) {
                                // Treats total as an item count. Total 45 means more at page 2 (45
                                // > 40) and none at page 3 (45 > 60 is false).
                                z2 = JSONObject_data.optLong("total") > ((long) page) * 20;
                            } else {
                                // Uses the raw list length, not the live count, since filtered
                                // pages can be short even when more pages follow.
                                z2 = JSONArray_list.length() >= 20;
                            }
                            String stringBuilder2 = "following page=" + page + " raw=" + JSONArray_list.length() + " live=" + arrayList.size() + " hasMore=" + z2;
                            AppLog.info("LiveFeedRepo", stringBuilder2);
                            if (arrayList.isEmpty()) {
                                if (z2) {
                                    page++;
                                } else {
                                    return new RecommendPage(arrayList, "", page, z2);
                                }
                            } else {
                                return new RecommendPage(arrayList, "", page, z2);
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
     * Same reply handling and paging rule as loadFollowRecommend.
     */
    public static RecommendPage loadDiscoverFeed(int page) {
        try {
            JSONObject jSONObject_ = new JSONObject().put("page", page).put("page_size", 20);
            JSONObject jSONObject = SdkRuntime.INSTANCE.getAuth().proxyHttp("GET", "/room/api/v1/discover/feed", jSONObject_, null, null, null);
            int code = jSONObject.optInt("code", -1);
            if (code != 0) {
                String stringBuilder = "discover/feed failed code=" + code + " msg=" + jSONObject.optString("message");
                AppLog.warn("LiveFeedRepo", stringBuilder, null);
                return new RecommendPage(kotlin.collections.CollectionsKt.emptyList(), "", page, false);
            } else {
                JSONObject JSONObject_data = jSONObject.optJSONObject("data");
                if (JSONObject_data == null) {
                    return new RecommendPage(kotlin.collections.CollectionsKt.emptyList(), "", page, false);
                } else {
                    JSONArray JSONArray_list = JSONObject_data.optJSONArray("list");
                    if (JSONArray_list == null) {
                        return new RecommendPage(kotlin.collections.CollectionsKt.emptyList(), "", page, false);
                    } else {
                        ArrayList<LiveFeedRoom> arrayList = new ArrayList<>(JSONArray_list.length());
                        int length = JSONArray_list.length();
                        for (int i4 = 0; i4 < length; i4++) {
                            JSONObject optJSONObject = JSONArray_list.optJSONObject(i4);
                            if (optJSONObject != null) {
                                LiveFeedRoom parseRoomInfo = parseRoomInfo(optJSONObject);
                                if (parseRoomInfo != null) {
                                    arrayList.add(parseRoomInfo);
                                }
                            }
                        }
                        boolean z2 = JSONObject_data.has("has_more") ? JSONObject_data.optBoolean("has_more") : arrayList.size() >= 20;
                        String stringBuilder2 = "discover/feed page=" + page + " size=" + arrayList.size() + " hasMore=" + z2;
                        AppLog.info("LiveFeedRepo", stringBuilder2);

                        return new RecommendPage(arrayList, "", page, z2);
                    }
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Pages hold 15 rooms. pool_token is sent only when one is given, and a non-blank token in the
     * reply replaces it. Failed or empty replies return the caller's token.
     */
    public static RecommendPage loadRecommend(int page, String poolToken) {
        try {
            JSONObject jSONObject_ = new JSONObject().put("page", page).put("page_size", 15);
            if (!StringsKt.isBlank(poolToken)) {
                jSONObject_.put("pool_token", poolToken);
            }
            JSONObject jSONObject = SdkRuntime.INSTANCE.getAuth().proxyHttp("GET", "/room/api/v1/recommend", jSONObject_, null, null, null);
            int code = jSONObject.optInt("code", -1);
            if (code != 0) {
                String stringBuilder = "recommend failed code=" + code + " msg=" + jSONObject.optString("message");
                AppLog.warn("LiveFeedRepo", stringBuilder, null);
                return new RecommendPage(kotlin.collections.CollectionsKt.emptyList(), poolToken, page, false);
            }
            JSONObject data = jSONObject.optJSONObject("data");

            if (data == null) {
                return new RecommendPage(kotlin.collections.CollectionsKt.emptyList(), poolToken, page, false);
            } else {
                JSONArray jSONArray = data.optJSONArray("list");
                if (jSONArray == null) {
                    return new RecommendPage(kotlin.collections.CollectionsKt.emptyList(), poolToken, page, false);
                } else {
                    ArrayList<LiveFeedRoom> arrayList = new ArrayList<>(jSONArray.length());
                    int length = jSONArray.length();
                    for (int index = 0; index < length; index++) {
                        JSONObject optJSONObject = jSONArray.optJSONObject(index);
                        if (optJSONObject != null) {
                            LiveFeedRoom parseRoomInfo = parseRoomInfo(optJSONObject);
                            if (parseRoomInfo != null) {
                                arrayList.add(parseRoomInfo);
                            }
                        }
                    }

                    String str2 = data.optString("pool_token");
                    if (!StringsKt.isBlank(str2)) {
                        poolToken = str2;
                    }
                    boolean z2;
                    if (data.has("has_more")) {
                        z2 = data.optBoolean("has_more");
                    } else {
                        z2 = arrayList.size() >= 15;
                    }

                    String stringBuilder2 = "recommend page=" + page + " size=" + arrayList.size() + " hasMore=" + z2 + " poolLen=" + poolToken.length();
                    AppLog.info("LiveFeedRepo", stringBuilder2);

                    return new RecommendPage(arrayList, poolToken, page, z2);
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Returns null for a blank id, for any code other than 0 or 6002, and when data has no
     * non-null is_live or isLive. Code 6002 gives false.
     */
    public static Boolean roomLiveStatus(String roomId) {
        if (StringsKt.isBlank(roomId)) {
            return null;
        }
        Boolean valueOf = null;

        JSONObject jSONObject = SdkRuntime.INSTANCE.getAuth().proxyHttp("GET", "/room/api/v1/rooms/" + roomId + "/access-status", null, null, null, null);
        int code = jSONObject.optInt("code", -1);
        if (code == 6002) {
            valueOf = Boolean.FALSE;
        } else if (code == 0) {
            JSONObject jSONObject_data = jSONObject.optJSONObject("data");
            if (jSONObject_data != null) {
                if (jSONObject_data.has("is_live") && !jSONObject_data.isNull("is_live")) {
                    valueOf = jSONObject_data.optBoolean("is_live");
                } else if (jSONObject_data.has("isLive") && !jSONObject_data.isNull("isLive")) {
                    valueOf = jSONObject_data.optBoolean("isLive");
                }
            }
        }
        String stringBuilder = "access-status room=" + roomId + " live=" + (valueOf == null ? "unknown" : valueOf);
        AppLog.info("LiveFeedRepo", stringBuilder);
        return valueOf;
    }

    public static kotlinx.coroutines.CoroutineScope createScope(CompletableJob job) {
        MainCoroutineDispatcher dispatcher = Dispatchers.getMain().getImmediate();
        BackgroundErrorLogger reportFailure = BackgroundErrorLogger.INSTANCE;
        return CoroutineScopeKt.CoroutineScope(job.plus(dispatcher).plus(new ExceptionHandler(reportFailure)));
    }

    /**
     * The comparison is case-sensitive, so "get" or null counts as a write method.
     */
    public static final boolean isWriteMethod(String method) {
        return !"GET".equals(method) && !"HEAD".equals(method);
    }

    /**
     * Does nothing when the context has no job or the job has no children.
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
     * toIndex equal to size is allowed, since the index is exclusive.
     */
    public static final void checkToIndex(int toIndex, int size) {
        if (toIndex > size) {
            throw new IndexOutOfBoundsException("toIndex (" + toIndex + ") is greater than size (" + size + ").");
        }
    }

    /**
     * A context without a job never throws.
     */
    public static final void ensureActive(kotlin.coroutines.CoroutineContext coroutineContext) {
        Job job = coroutineContext.get(Job.Key);
        if (job != null && !job.isActive()) {
            throw job.getCancellationException();
        }
    }

    /**
     * Throwable.addSuppressed throws IllegalArgumentException on self-suppression, so the same
     * instance is skipped.
     */
    public static void addSuppressedSafe(Throwable throwable, Throwable exception) {
        if (throwable != exception) {
            i4.b_2.a.a(throwable, exception);
        }
    }

    /**
     * Returns false whenever either flag is set. The certificate check covers the whole cause
     * chain, but the type checks below look only at the top-level error.
     */
    public static boolean isRetryableError(IOException error, boolean _boolean, boolean _boolean0) {
        if (!_boolean0 && !_boolean) {

            ArrayList<Throwable> arrayList = new ArrayList<>();

            // collect the cause chain, stopping on cycles or after 16 entries
            for (Throwable cause = error; cause != null; cause = cause.getCause()) {
                // Stops on a repeated cause, which would otherwise loop forever on a cyclic chain,
                // and caps the walk at 16 entries.
                if (arrayList.contains(cause) || arrayList.size() >= 16) {
                    break;
                }
                arrayList.add(cause);
            }

            Iterator<Throwable> it = arrayList.iterator();
            while (it.hasNext()) {
                Throwable Throwable2 = it.next();
                // Certificate and peer-verification failures are never retried, even when wrapped
                // in a retryable type.
                if ((Throwable2 instanceof CertificateException || Throwable2 instanceof SSLPeerUnverifiedException)) {
                    return false;
                }
            }

            if ((error instanceof UnknownHostException || (error instanceof ConnectException || (error instanceof NoRouteToHostException || error instanceof SocketTimeoutException)))) {
                return true;
            }

            // SSL and socket errors are retried only when some message in the chain mentions
            // "connection reset" or "ECONNRESET", case ignored.
            if ((error instanceof SSLException || error instanceof SocketException) && (!arrayList.isEmpty())) {
                Iterator<Throwable> it2 = arrayList.iterator();
                while (it2.hasNext()) {
                    Throwable Throwable3 = it2.next();
                    String message = Throwable3.getMessage();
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
     * In strict mode only PHYSICAL_FIRST_FRAME passes. Otherwise any kind passes, null included.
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

    /**
     * Starts with a capacity of 8192 or available(), whichever is larger. The stream is left open.
     */
    public static final byte[] readAllBytes(FileInputStream fileInputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(Math.max(8192, fileInputStream.available()));
        copyStream(fileInputStream, byteArrayOutputStream, 8192);
        return byteArrayOutputStream.toByteArray();
    }

    public static final void setViewLifecycleOwner(View view, LifecycleOwner owner) {
        view.setTag(R.id.view_tree_lifecycle_owner, owner);
    }

    /**
     * Returns the number of bytes copied and closes neither stream. bufferSize must be positive:
     * with an empty buffer each read returns 0 and end of stream is never reached. Checked
     * exceptions pass through undeclared.
     */
    public static final long copyStream(InputStream inputStream, OutputStream outputStream, int bufferSize) {
        try {
            long length = 0L;
            byte[] bArr = new byte[bufferSize];
            for (int read = inputStream.read(bArr); read >= 0; read = inputStream.read(bArr)) {
                outputStream.write(bArr, 0, read);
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
     * Reads the whole file as UTF-8. The reader is closed on success and on failure; on failure
     * the thrown error is handed to closeFinally before it propagates.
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
     * Foreground alpha is scaled and rounded first, so alpha 200 at factor 0.5 becomes 100.
     */
    public static int blendColorAlpha(int background, int foreground, float alphaFactor) {
        return androidx.core.graphics.ColorUtils.compositeColors(androidx.core.graphics.ColorUtils.setAlphaComponent(foreground, Math.round(Color.alpha(foreground) * alphaFactor)), background);
    }

    /**
     * Parses input[pos, limit) as an IPv6 literal and returns null when it is malformed. Brackets
     * must already be excluded by the caller. b is the next byte to fill, compress is the byte
     * index where "::" stood, and groupOffset is the start of the group being read.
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
                    if (compress != -1) {
                        return null;
                    }
                    // "::" counts as at least one zero group, so eight explicit groups plus "::"
                    // run past 16 bytes and are rejected.
                    b += 2;
                    if (afterDoubleColon == limit) {
                        compress = b;
                        break;
                    }
                    compress = b;
                    groupOffset = afterDoubleColon;
                } else {
                    // Groups after the first must be preceded by ':'. A leading single ':' leaves
                    // an empty group, which fails the length check below.
                    if (b != 0) {
                        if (!StringsKt.startsWith(input, ":", pos, false)) {
                            if (StringsKt.startsWith(input, ".", pos, false)) {
                                // embedded IPv4 address in the last 32 bits
                                int addressOffset;
                                // The group before the '.' was already stored as hex, so the write
                                // position steps back two bytes and the same digits are read again
                                // as the first decimal octet.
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
                                        char cCharAt = input.charAt(partEnd);
                                        if (cCharAt < '0' || cCharAt > '9') {
                                            break;
                                        }
                                        // A zero followed by more digits is a leading zero, as in
                                        // "01", and is rejected.
                                        if (value == 0 && groupOffset != partEnd) {
                                            return null;
                                        }
                                        value = value * 10 + cCharAt - 48;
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
                                // Exactly four octets must be written, and the dotted part has to
                                // end the input.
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
                // Each hex group needs one to four digits, so "12345" fails.
                if (groupLength == 0 || groupLength > 4) {
                    return null;
                }
                int lowIndex = b + 1;
                address[b] = (byte) (value >>> 8 & 0xff);
                b += 2;
                address[lowIndex] = (byte) (value & 0xff);
            }
            if (b != 16) {
                if (compress == -1) {
                    return null;
                }
                // Shifts the groups written after "::" to the end and zero-fills the gap. For
                // "1::2", b=6 and compress=4, so bytes 4–5 move to 14–15 and bytes 4–13 become
                // zero.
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
     * With transform set, its result must be a CharSequence, or a ClassCastException follows. A
     * Character is appended as a single char, and null appends "null".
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
     * Any ':' makes the input an IP literal; anything else is handled as a domain name. Returns
     * null for invalid input.
     */
    public static final String toCanonicalHost(String str) {
        int i6 = 0;
        boolean hasColon = StringsKt.contains(str, ":", false);
        String result = null;
        int i2 = -1;
        if (hasColon) {
            InetAddress inetAddressAll;
            if (StringsKt.startsWith(str, "[", false) && StringsKt.endsWith(str, "]", false)) {
                inetAddressAll = parseIpv6Address(1, str.length() - 1, str);
            } else {
                inetAddressAll = parseIpv6Address(0, str.length(), str);
            }
            if (inetAddressAll == null) {
                return null;
            }
            byte[] address = inetAddressAll.getAddress();
            if (address.length == 16) {
                // find the longest run of zero groups to compress as "::"
                int i3 = 0;
                int i4;
                for (int i = 0; i < address.length; i = i4 + 2) {
                    for (i4 = i; i4 < 16 && address[i4] == 0 && address[i4 + 1] == 0; i4 += 2) {
                    }
                    int i5 = i4 - i;
                    // Only runs of two or more zero groups (4 bytes) are compressed. Because of
                    // the strict >, the first of equally long runs wins.
                    if (i5 > i3 && i5 >= 4) {
                        i2 = i;
                        i3 = i5;
                    }
                }
                okio.Buffer e_2Var = new okio.Buffer();
                while (i6 < address.length) {
                    if (i6 == i2) {
                        e_2Var.writeByte(58);
                        i6 += i3;
                        // A run that reaches the end needs a second ':' so the text ends in "::".
                        if (i6 == 16) {
                            e_2Var.writeByte(58);
                        }
                        continue;
                    }
                    if (i6 > 0) {
                        e_2Var.writeByte(58);
                    }
                    byte b2 = address[i6];
                    e_2Var.writeHexadecimalUnsignedLong((b2 & 255) << 8 | address[i6 + 1] & 255);
                    i6 += 2;
                }
                return e_2Var.readUtf8();
            }
            // Java returns a 4-byte Inet4Address for an IPv4-mapped IPv6 literal, which is given
            // back in dotted form.
            if (address.length != 4) {
                throw new AssertionError("Invalid IPv6 address: '" + str + "'");
            }
            return inetAddressAll.getHostAddress();
        }
        try {
            // IDN failures throw IllegalArgumentException, which is caught and yields null.
            String ascii = IDN.toASCII(str);
            // Locale.US keeps lowercasing independent of the device locale, as with 'I' under a
            // Turkish locale.
            String lowerCase = ascii.toLowerCase(Locale.US);
            if (lowerCase.length() == 0) {
                return null;
            }
            int length = lowerCase.length();
            for (int i7 = 0; i7 < length; i7++) {
                char charAt = lowerCase.charAt(i7);
                // Rejects control characters, DEL and above, and each of the listed delimiter
                // characters.
                if (charAt <= 31 || charAt >= 127 || StringsKt.indexOf(" #%/:?@[\\]", charAt, 0, false) != -1) {
                    return result;
                }
            }
            result = lowerCase;
        } catch (IllegalArgumentException ignored) {
        }
        return result;
    }

    public static void requireNonNegative(int value) {
        if (!(value >= 0)) {
            throw new IllegalArgumentException();
        }
    }

    public static void requireNonNull(Object obj, String str) {
        if (obj == null) {
            throw new NullPointerException(str);
        }
    }

    public static void requireCondition(String str, boolean z) {
        if (!z) {
            throw new IllegalArgumentException(str);
        }
    }

    @Override
    public okhttp3.Request authenticate(Route route, okhttp3.Response response) {
        return null;
    }

    @Override
    public List<okhttp3.Cookie> loadForRequest(okhttp3.HttpUrl url) {
        return Collections.emptyList();
    }

    @Override
    public void saveFromResponse(okhttp3.HttpUrl url, List<okhttp3.Cookie> list) {
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
