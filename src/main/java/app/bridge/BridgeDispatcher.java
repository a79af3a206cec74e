/*
 * Routes each H5 bridge call, by its action string, to native subsystems reached through the
 * SdkRuntime: HTTP, upload, auth, gifts, metrics, clipboard, RTC, the feed coordinator and IM.
 * Input errors are answered at once through BridgeCallback.onResult and the case returns. Longer
 * work is launched as a coroutine on the runtime scope, or handed to a callback object, and
 * answers later through the callback it is given. activeRequests links http_request to
 * http_cancel, and live_joinRoom records its ticket and parameters in roomSession and
 * lastJoinParams. Many live_ actions branch on the static SdkRuntime.coordinator, falling back to
 * direct RTC and gift control when it is null.
 */
package app.bridge;

import kotlin.text.StringsKt;



import android.os.Handler;
import android.os.Looper;

import com.zb.live.sdk.CustomerServiceActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import app.api.HttpCall;
import app.live.core.AppUtils;
import app.packages.RuntimeVersionInfo;
import app.rtc.EngineDestroyAction;
import app.rtc.LiveRtcManager;
import app.rtc.TicketState;
import app.rtc.VideoMaskAction;
import config.AppConfig;
import container.LiveContainerSnapshot;
import container.LiveEnterSession;
import container.LiveRoomCoordinator;
import container.RoomKind;
import kotlinx.coroutines.Dispatchers;
import feed.FeedContext;
import feed.RtcPerfTrace;
import gift.GiftManager;
import gift.PreloadPriority;
import gift.ViewTeardownTask;
import logging.AppLog;
import okhttp3.Call;
import kotlin.ranges.RangesKt;
import ui.MainThreadTask;

/**
 * H5 → Native 调用的统一分发器：按 action 分发，并通过 {@link BridgeCallback} 回传
 * statusCode / message / data。
 */
public final class BridgeDispatcher {
    /**
     * Log tag used by every AppLog call in this class.
     */
    private static final String TAG = "BridgeDispatcher";
    /** 本进程内已关闭首充提示的观众 viewerId（仅内存，不持久化）。 */
    public static final ConcurrentHashMap.KeySetView<String, Boolean> dismissedPromptViewers =
            ConcurrentHashMap.newKeySet();
    /**
     * Whitelist for media_upload. The purpose is trimmed and lowercased before lookup, so "
     * Room_Cover " is accepted as "room_cover"; any other value is answered with 400.
     */
    public static final Set<String> uploadPurposes = kotlin.collections.SetsKt.setOf(
            "avatar", "room_cover", "chat", "file", "common");

    /**
     * Source of every subsystem this dispatcher touches (RTC, gifts, system, auth, token store,
     * listeners) and of the coroutine scope that all launched jobs run in.
     */
    public final SdkRuntime runtime;

    /** 最近一次 live_joinRoom 打开的房间会话。 */
    public volatile SdkRuntime.ImRoomIntentTicket roomSession;
    /** 最近一次 live_joinRoom 的入参。 */
    public volatile JSONObject lastJoinParams;

    /** 进行中的 http_request，按 requestId 索引。 */
    public final ConcurrentHashMap<String, HttpCall> activeRequests =
            new ConcurrentHashMap<>();

    public BridgeDispatcher(SdkRuntime runtime) {
        this.runtime = runtime;
    }

    /**
     * Runs on the caller's thread. Parameters are read with the opt accessors, so a missing string
     * reads as "" and a missing number or flag takes the stated default; absent and blank values
     * are therefore handled the same way. JSONException is declared because replies are built with
     * JSONObject.put.
     */
    public final void dispatch(String action, JSONObject params, RuntimeVersionInfo version, BridgeCallback callback) throws JSONException {
        switch (action) {
            case "http_request": {
                // A blank requestId still sends the request, but it is not put in activeRequests,
                // so http_cancel can never reach it.
                String rid = params.optString("requestId");
                HttpCall hc = new HttpCall();
                if (!StringsKt.isBlank(rid)) {
                    // The new call takes the slot before its coroutine is launched, so an
                    // http_cancel that arrives before the request starts still finds it.
                    HttpCall prev = activeRequests.put(rid, hc);
                    if (prev != null) prev.cancel();              // 同 requestId 的旧请求被取消
                }
                // The request runs on the IO dispatcher and answers through the callback from
                // there; this case sends no reply of its own.
                kotlinx.coroutines.BuildersKt.launch(runtime.getRuntimeScope(), Dispatchers.getIO(), kotlinx.coroutines.CoroutineStart.DEFAULT, new HttpRequestCoroutine(this, callback, params, version, hc, rid));
                break;
            }
            case "http_cancel": {
                // An unknown or blank id gives null here, and the action still reports success, so
                // repeated cancels are harmless.
                HttpCall prev = activeRequests.remove(params.optString("requestId"));
                if (prev != null) {
                    // The flag is set, the okhttp Call is cancelled and the reference is cleared
                    // while holding the HttpCall's own monitor, so these three steps happen as one
                    // unit for any code that locks the same object.
                    synchronized (prev) {
                        prev.cancelled = true;
                        Call call = prev.call;
                        if (call != null) call.cancel();
                        prev.call = null;
                    }
                }
                callback.onResult(0, "success", null);
                break;
            }
            case "media_upload": {
                String path = params.optString("path");
                // localPath is read only when path is blank.
                if (StringsKt.isBlank(path)) path = params.optString("localPath");
                // "chat" is the default only when the key is absent. A present but blank value
                // trims to "", which then fails the whitelist.
                String purpose = StringsKt.trim(params.optString("purpose", "chat")).toString().toLowerCase(Locale.ROOT);
                // The path is checked before the purpose, so a request that lacks both is reported
                // as "path required".
                if (StringsKt.isBlank(path)) {
                    callback.onResult(400, "path required", null);
                    return;
                }
                if (!uploadPurposes.contains(purpose)) {
                    callback.onResult(400, "unsupported upload purpose", null);
                    return;
                }
                // The upload job gets the validated path and normalized purpose and sends the
                // reply itself.
                kotlinx.coroutines.BuildersKt.launch(runtime.getRuntimeScope(), Dispatchers.getIO(), kotlinx.coroutines.CoroutineStart.DEFAULT, new MediaUploadJob(path, purpose, version, callback));
                break;
            }
            case "app_close":
                // The reply is sent right after closeLive returns, with no data.
                runtime.closeLive();
                callback.onResult(0, "success", null);
                break;
            case "auth_getSession": {
                // Ignores params entirely; the device auth job runs on the Default dispatcher and
                // answers through the callback.
                kotlinx.coroutines.BuildersKt.launch(runtime.getRuntimeScope(), Dispatchers.getDefault(), kotlinx.coroutines.CoroutineStart.DEFAULT, new DeviceAuthJob(callback));
                break;
            }
            case "auth_codeLogin": {
                JSONObject body = params.optJSONObject("body");
                // A missing body, or one that is not a JSON object, is rejected before any job
                // starts.
                if (body == null) {
                    callback.onResult(400, "body required", null);
                    return;
                }
                kotlinx.coroutines.BuildersKt.launch(runtime.getRuntimeScope(), Dispatchers.getIO(), kotlinx.coroutines.CoroutineStart.DEFAULT, new CodeLoginJob(body, version, callback));
                break;
            }
            case "customer_openH5": {
                String rawUrl = params.optString("url");
                // The validator returns null for a link it refuses; the user then gets a
                // user-facing message with code 400.
                String url = CustomerServiceActivity.UrlValidator.validate(rawUrl);
                if (url == null) {
                    callback.onResult(400, "客服链接暂时不可用，请稍后重试", null);
                    return;
                }

                Handler mainHandler = new Handler(Looper.getMainLooper());
                // The opening work is posted to the main looper, and the runnable is handed the
                // callback, so the reply comes after the post.
                mainHandler.post(new TaskRunnable(this, url, callback, 0));
                break;
            }
            case "pay_openH5": {
                String rt = params.optString("url");
                // pay_url is read only when url is blank, which includes whitespace-only values;
                // trimming happens after the choice.
                if (StringsKt.isBlank(rt)) {
                    rt = params.optString("pay_url");
                }
                String url = StringsKt.trim(rt).toString();
                if (StringsKt.isBlank(url)) {
                    callback.onResult(400, "url required", null);
                    return;
                }
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new MainThreadTask(this, url, callback));
                break;
            }
            case "gift_play": {
                String url = params.optString("url");
                // The count is clamped to 1..520 before use. A missing count or 0 becomes 1, and
                // 1000 becomes 520. PlayedCallback receives the clamped value.
                int count = RangesKt.coerceIn(params.optInt("count", 1), 1, 520);
                // The snake_case key wins whenever it is present; otherwise the camelCase key is
                // used, and both default to full screen.
                boolean fullScreen = !params.has("full_screen") ? params.optBoolean("fullScreen", true) : params.optBoolean("full_screen", true);
                runtime.getGift().play(url, count, fullScreen, new PlayedCallback(callback, count));
                break;
            }
            case "gift_preload": {
                ArrayList urls = new ArrayList();
                JSONArray urlArray = params.optJSONArray("urls");
                if (urlArray != null) {
                    for (int i = 0; i < urlArray.length(); i++) {
                        // Each element is converted to a string and trimmed, and empty results are
                        // dropped; duplicates are kept.
                        String url = urlArray.optString(i, "");
                        String trimmedUrl = StringsKt.trim(url).toString();
                        if (trimmedUrl.length() > 0) {
                            urls.add(trimmedUrl);
                        }
                    }
                }
                String priorityStr = params.optString("priority");
                Locale locale = Locale.ROOT;
                String lowerCase = priorityStr.toLowerCase(locale);
                // The match ignores case, so "Visible" maps to VISIBLE; anything else, including a
                // missing priority, falls back to BACKGROUND.
                PreloadPriority priority = Objects.equals(lowerCase, "event") ? PreloadPriority.EVENT : Objects.equals(lowerCase, "visible") ? PreloadPriority.VISIBLE : PreloadPriority.BACKGROUND;
                runtime.getGift().preload(urls, priority);
                // The count reflects filtering. For example, ["a", " ", "b "] preloads "a" and "b"
                // and reports 2.
                callback.onResult(0, "success", new JSONObject().put("count", urls.size()));
                break;
            }
            case "gift_stop": {
                // 在礼物管理器的 Handler 上执行停止/拆除
                GiftManager gifts = runtime.getGift();
                gifts.handler.post(new ViewTeardownTask(gifts, 1));
                // Success is reported as soon as the teardown is queued, before it has run.
                callback.onResult(0, "success", null);
                break;
            }
            case "metrics_track": {
                String name = params.optString("name");
                JSONObject props = params.optJSONObject("props");
                // A LinkedHashMap keeps the props keys in iteration order. Values are copied raw,
                // so nested objects stay as JSONObject or JSONArray, and a missing name is passed
                // as "".
                Map propsMap = new LinkedHashMap();
                if (props != null) {
                    Iterator<String> keys = props.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        propsMap.put(key, props.opt(key));
                    }
                }
                runtime.getMetrics().track(name, propsMap);
                callback.onResult(0, "success", null);
                break;
            }
            case "metrics_flush":
                // Only logs and answers success; the metrics object is not called here.
                AppLog.info(TAG, "metrics_flush");
                callback.onResult(0, "success", null);
                break;
            case "system_copyText": {
                String text = params.optString("text");
                if (StringsKt.isBlank(text)) {
                    callback.onResult(400, "text required", null);
                    return;
                } else if (text.length() > 4096) {
                    callback.onResult(400, "text too long", null);
                    return;
                } else {
                    String label = params.optString("label", "text");
                    // The clip label defaults to "text" and is cut to its first 64 chars instead
                    // of being rejected.
                    String clipLabel = StringsKt.take(label, 64);
                    // A false result from the system copy is answered with 500.
                    if (!runtime.getSystem().copyText(text, clipLabel)) {
                        callback.onResult(500, "copy failed", null);
                        return;
                    }
                    callback.onResult(0, "success", null);
                    break;
                }
            }
            case "user_pickImage": {
                // The picker callback is given both the bridge callback and this dispatcher, and
                // sends the reply once a result arrives.
                runtime.getSystem().pickImage(new ChatSendCallback(callback, this));
                break;
            }
            case "live_seamlessEnter": {
                LiveRoomCoordinator engine = SdkRuntime.coordinator;
                // Seamless entry needs the native feed coordinator; without it the case answers
                // 400 and does nothing else.
                if (engine == null) {
                    callback.onResult(400, "native feed coordinator missing", null);
                    return;
                }
                String roomId = params.optString("roomId");
                FeedContext explicitFeedContext = FeedContext.Companion.fromWire(params.optString("feedContext"));
                JSONArray wirePool = params.optJSONArray("rooms");
                // An explicit pool is parsed only when a rooms array and a recognized feedContext
                // are both present. If either is missing, null is passed and the rooms array is
                // ignored.
                ArrayList explicitPool =
                        wirePool != null && explicitFeedContext != null
                                ? AppUtils.parseRooms(wirePool)
                                : null;
                // Defaults: page 1, no more pages, current pool not preferred, and 0 lookup pages.
                int feedPage = params.optInt("page", 1);
                boolean feedHasNext = params.optBoolean("hasMore", false);
                boolean preferCurrentPool = params.optBoolean("preferCurrentPool", false);
                int maxLookupPages = params.optInt("maxLookupPages", 0);
                // The trace label is "current_feed" when no roomId is given.
                RtcPerfTrace.logEnterRoomSeamless(StringsKt.isBlank(roomId) ? "current_feed" : roomId);
                AppLog.info(TAG, "live_seamlessEnter roomId=" + roomId
                        + " feedContext=" + explicitFeedContext
                        + " rooms=" + (explicitPool != null ? explicitPool.size() : null)
                        + " page=" + feedPage
                        + " hasMore=" + feedHasNext
                        + " preferCurrentPool=" + preferCurrentPool
                        + " maxLookupPages=" + maxLookupPages);
                // All entry arguments are bundled into one action before the admission check, so
                // the direct path and the gated path run the same join.
                RoomJoinAction immediateJoin = new RoomJoinAction(
                        roomId, engine, explicitFeedContext, explicitPool, feedPage,
                        feedHasNext, preferCurrentPool, maxLookupPages, callback);
                // 带 entryId 时先经入房准入，通过后再执行进房
                String imEntryId = params.optString("entryId");
                // Without an entryId the join runs at once on the dispatching thread.
                if (StringsKt.isBlank(imEntryId)) {
                    immediateJoin.invoke();
                } else {
                Function3 chatEntryAdmission = runtime.getRoomEntryGate();
                // An entryId with no admission gate fails with -1 and "room_entry_cancelled", and
                // the join never runs.
                if (chatEntryAdmission == null) {
                    callback.onResult(-1, "room_entry_cancelled", null);
                } else {
                    // The gate is asked to "submit" this entry; RoomEntryCallback holds both the
                    // pending join and the bridge callback and decides whether to run it.
                    chatEntryAdmission.invoke("submit", imEntryId, new RoomEntryCallback(immediateJoin, callback));
                }
                }
                break;
            }
            case "live_switchRoom": {
                LiveRoomCoordinator switchEngine = SdkRuntime.coordinator;
                if (switchEngine == null) {
                    callback.onResult(400, "native feed coordinator missing", null);
                    return;
                }
                int swipeDelta = params.optInt("delta", 0);
                // 0 and a missing delta are both rejected, since optInt defaults to 0.
                if (swipeDelta == 0) {
                    callback.onResult(400, "delta required", null);
                    return;
                }
                switchEngine.switchBy(swipeDelta);
                // The reply says "accepted" and echoes the delta right after switchBy is called.
                callback.onResult(0, "accepted", new JSONObject().put("delta", swipeDelta));
                break;
            }
            case "live_restoreRecommendFeed": {
                // No parameters are read; restoring needs only the coordinator.
                LiveRoomCoordinator restoreEngine = SdkRuntime.coordinator;
                if (restoreEngine == null) {
                    callback.onResult(400, "native feed coordinator missing", null);
                    return;
                } else {
                    restoreEngine.restoreRecommendFeed();
                    callback.onResult(0, "success", null);
                    break;
                }
            }
            case "live_applyFeedPool": {
                LiveRoomCoordinator poolEngine = SdkRuntime.coordinator;
                if (poolEngine == null) {
                    callback.onResult(400, "native feed coordinator missing", null);
                    return;
                }
                String explicitStartRoomId = params.optString("startRoomId");
                if (StringsKt.isBlank(explicitStartRoomId)) {
                    // roomId is a fallback alias for startRoomId.
                    explicitStartRoomId = params.optString("roomId");
                }
                FeedContext explicitFeedContext = FeedContext.Companion.fromWire(params.optString("feedContext"));
                // Unlike live_seamlessEnter, a missing or unrecognized feedContext falls back to
                // RECOMMEND instead of disabling the pool.
                if (explicitFeedContext == null) {
                    explicitFeedContext = FeedContext.RECOMMEND;
                }
                JSONArray wirePool = params.optJSONArray("rooms");
                String startRoomId = explicitStartRoomId;
                FeedContext feedContext = explicitFeedContext;
                // A blank start id, a missing rooms array and an empty one are rejected together
                // before any parsing.
                if (StringsKt.isBlank(startRoomId) || wirePool == null || wirePool.length() == 0) {
                    callback.onResult(400, "startRoomId and rooms required", null);
                    return;
                }
                ArrayList pool = AppUtils.parseRooms(wirePool);
                // The array can be non-empty yet parse to no rooms; that case gets its own 400.
                if (pool.isEmpty()) {
                    callback.onResult(400, "rooms empty", null);
                    return;
                }
                int page = params.optInt("page", 1);
                boolean hasMore = params.optBoolean("hasMore", false);
                String log = "live_applyFeedPool context=" + feedContext + " roomId=" + startRoomId + " rooms=" + pool.size() + " page=" + page + " hasMore=" + hasMore;
                AppLog.info(TAG, log);
                poolEngine.applyFeedPool(startRoomId, feedContext, pool, page, hasMore);
                // The reply echoes the wire key of the context, not its enum name.
                callback.onResult(0, "success", new JSONObject().put("roomId", startRoomId).put("feedContext", feedContext.key));
                break;
            }
            case "live_feedAcceptTrace": {
                // Only writes a trace line; detail defaults to "".
                RtcPerfTrace.log("FEED_ACCEPT " + params.optString("event") + " " + params.optString("detail", ""));
                callback.onResult(0, "ok", null);
                break;
            }
            case "live_pageRendered": {
                String renderedPage = params.optString("page");
                String page = StringsKt.trim(renderedPage).toString();
                Function2 structure = runtime.getPageRenderedListener();
                // roomVisible defaults to false when the key is missing.
                boolean roomReady = false;
                if (structure != null) {
                    structure.invoke(page, params.optBoolean("roomVisible", roomReady));
                }
                // Success is returned even when no listener is registered.
                callback.onResult(0, "success", new JSONObject().put("page", page));
                break;
            }
            case "live_getContainerState": {
                LiveRoomCoordinator stateEngine = SdkRuntime.coordinator;
                LiveContainerSnapshot snapshot = stateEngine != null ? stateEngine.snapshot() : null;
                // With no coordinator, or no snapshot, a minimal FEED state with an empty roomId
                // is returned, and "playing" comes from the RTC render readiness.
                if (snapshot == null) {
                    callback.onResult(0, "success", new JSONObject().put("mode", "FEED").put("roomId", "").put("playing", runtime.getRtc().isRenderReady()));
                    return;
                }
                // Enum values are sent as their names, and capabilities are turned into a JSON
                // object from their map form.
                JSONObject state = new JSONObject()
                        .put("mode", snapshot.getMode().name())
                        .put("overlay", snapshot.getOverlay().name())
                        .put("roomId", snapshot.getRoomId())
                        .put("playing", snapshot.isPlaying())
                        .put("rtcUpgradedInPlace", snapshot.isRtcUpgradedInPlace())
                        .put("switchGeneration", snapshot.getSwitchGeneration())
                        .put("capabilities", new JSONObject(snapshot.getCapabilities().toMap()));
                // errorMessage and session are added only when present, so H5 must treat both as
                // optional.
                String error = snapshot.getErrorMessage();
                if (error != null) state.put("errorMessage", error);
                LiveEnterSession session = snapshot.getSession();
                if (session != null) state.put("session", new JSONObject(session.toMap()));
                callback.onResult(0, "success", state);
                break;
            }
            case "live_previewStop": {
                // When the native feed coordinator exists, this call changes nothing and answers
                // code 0 with "ignored_native_feed".
                if (SdkRuntime.coordinator != null) {
                    callback.onResult(0, "ignored_native_feed", null);
                    return;
                }
                LiveRtcManager rtc = runtime.getRtc();
                // started is read before anything is torn down and passed to the destroy action.
                boolean userInitiated = rtc.started;
                // The pending join is cleared and the join generation advanced on the calling
                // thread, before the destroy is queued on the main thread.
                rtc.pendingJoin = null;
                rtc.nextJoinGen();
                rtc.runOnMain(new EngineDestroyAction(rtc, userInitiated));
                callback.onResult(0, "success", null);
                break;
            }
            case "live_prepareSecondary": {
                String secondaryRt = params.optString("page");
                String page = StringsKt.trim(secondaryRt).toString();
                Function2 pool = runtime.getSecondaryPreparer();
                // With no preparer registered, the reply is "not_required" with accepted=true;
                // otherwise PresentationCallback sends the reply.
                if (pool == null) {
                    callback.onResult(0, "not_required", new JSONObject().put("accepted", true));
                } else {
                    pool.invoke(page, new PresentationCallback(callback));
                }
                break;
            }
            case "live_openUrl": {
                String url = params.optString("url");
                // A false result from the system is answered with -1 and "open_url_failed".
                if (runtime.getSystem().openUrl(url)) {
                    callback.onResult(0, "success", null);
                } else {
                    callback.onResult(-1, "open_url_failed", null);
                }
                break;
            }
            case "live_setScreenCapturePage": {
                String screenCaptureRt = params.optString("page");
                String page = StringsKt.trim(screenCaptureRt).toString();
                // roomVisible defaults to false; the reply echoes the trimmed page and the flag
                // whether or not a handler exists.
                boolean roomPresent = params.optBoolean("roomVisible", false);
                Function2 screenCaptureManager = runtime.getScreenCaptureHandler();
                if (screenCaptureManager != null) {
                    screenCaptureManager.invoke(page, roomPresent);
                }
                callback.onResult(0, "success", new JSONObject().put("page", page).put("roomVisible", roomPresent));
                break;
            }
            case "live_setHorizontalGestureLock": {
                // Missing "locked" means unlocked; the flag is echoed even when no listener is
                // registered.
                boolean locked = params.optBoolean("locked", false);
                Function1 presence = runtime.getGestureLockListener();
                if (presence != null) {
                    presence.invoke(Boolean.valueOf(locked));
                }
                callback.onResult(0, "success", new JSONObject().put("locked", locked));
                break;
            }
            case "live_setPanelOpen": {
                // The panel counts as open if either flag is set. For example, open=false with
                // blocking=true reports open=true.
                boolean navigationOwned = params.optBoolean("open", false) || params.optBoolean("blocking", false);
                Function1 panel = runtime.getPanelListener();
                if (panel != null) {
                    panel.invoke(Boolean.valueOf(navigationOwned));
                }
                callback.onResult(0, "success", new JSONObject().put("open", navigationOwned));
                break;
            }
            case "live_requestHostTabSwitch": {
                String direction = params.optString("direction");
                // Only the exact lowercase strings "previous" and "next" are accepted; a missing
                // direction reads as "" and gets 400.
                if (!Objects.equals(direction, "previous") && !Objects.equals(direction, "next")) {
                    callback.onResult(400, "invalid host tab direction", null);
                    return;
                }
                Function1 tabOwner = runtime.getHostTabSwitcher();
                if (tabOwner != null) {
                    tabOwner.invoke(direction);
                }
                // Success is returned even when no host tab switcher is registered.
                callback.onResult(0, "success", null);
                break;
            }
            case "live_muteRemote": {
                boolean mute = params.optBoolean("mute", false);
                runtime.getRtc().setH5Muted(mute);
                callback.onResult(0, "success", null);
                break;
            }
            case "live_exitToFeed": {
                // keepPlayback defaults to true and roomClosed to false; live_leaveRoom reads the
                // same keys with the same defaults.
                boolean keepPlayback = params.optBoolean("keepPlayback", true);
                boolean containerClosed = params.optBoolean("roomClosed", false);
                exitToFeed(keepPlayback, containerClosed, callback);
                break;
            }

            case "live_setFeedVisible": {
                // Visibility defaults to true; it is traced first, then passed to the optional
                // listener.
                boolean visible = params.optBoolean("visible", true);
                RtcPerfTrace.logFeedVisibility(visible);
                Function1 visibilityListener = runtime.getFeedVisibilityListener();
                if (visibilityListener != null) {
                    visibilityListener.invoke(Boolean.valueOf(visible));
                }
                callback.onResult(0, "success", new JSONObject().put("visible", visible));
                break;
            }
            case "live_setTicketAudioMuted": {
                boolean muted = params.optBoolean("muted", false);
                // room_id is read only when roomId is blank; the result may still be blank and is
                // passed on as is.
                String ticketRoomId = params.optString("roomId");
                if (StringsKt.isBlank(ticketRoomId)) {
                    ticketRoomId = params.optString("room_id");
                }
                LiveRtcManager rtc = runtime.getRtc();
                rtc.setRoomAudio(ticketRoomId, muted);
                callback.onResult(0, "success", null);
                break;
            }
            case "live_setVideoMasked": {
                boolean masked = params.optBoolean("masked", false);
                // room_id serves as the same fallback here, and the masked flag and room id are
                // passed to rtc.setTicketAudio.
                String maskRoomId = params.optString("roomId");
                if (StringsKt.isBlank(maskRoomId)) {
                    maskRoomId = params.optString("room_id");
                }
                LiveRtcManager rtc = runtime.getRtc();
                rtc.setTicketAudio(maskRoomId, masked);
                callback.onResult(0, "success", null);
                break;
            }
            case "live_setAccessBlocked": {
                boolean blocked = params.optBoolean("blocked", false);
                String accessRoomId = params.optString("roomId");
                if (StringsKt.isBlank(accessRoomId)) {
                    accessRoomId = params.optString("room_id");
                }
                LiveRtcManager rtc = runtime.getRtc();
                // One flag is applied in three places: a video mask with the APP_ACCESS source
                // queued on the main thread, the feed manager room gate, and the coordinator. The
                // coordinator takes the inverted value, so blocked=true means access false.
                rtc.runOnMain(new VideoMaskAction(rtc, TicketState.Source.APP_ACCESS, blocked, accessRoomId));
                rtc.requestFeedManagerRoomGate(accessRoomId, blocked);
                LiveRoomCoordinator engine = SdkRuntime.coordinator;
                if (engine != null) {
                    engine.setRoomAccess(accessRoomId, !blocked);
                }
                callback.onResult(0, "success", new JSONObject().put("blocked", blocked));
                break;
            }
            case "live_setGlobalLiveAccess": {
                String accessMode = params.optString("accessMode");
                if (StringsKt.isBlank(accessMode)) {
                    // "free" applies only when accessMode is blank and access_mode is absent.
                    accessMode = params.optString("access_mode", "free");
                }
                // The "entitled" key wins whenever it is present; otherwise "active" is used, and
                // both default to false.
                boolean entitled = params.has("entitled") ? params.optBoolean("entitled", false) : params.optBoolean("active", false);
                LiveRoomCoordinator engine = SdkRuntime.coordinator;
                if (engine != null) {
                    engine.setGlobalAccess(accessMode, entitled);
                }
                callback.onResult(0, "success", new JSONObject().put("accessMode", accessMode).put("entitled", entitled));
                break;
            }
            case "live_setEntitlementLoading": {
                LiveRoomCoordinator engine = SdkRuntime.coordinator;
                if (engine != null) {
                    // Loading state goes only to the coordinator; without one the call still
                    // answers success. A missing loading flag means false.
                    String accessRoomId = params.optString("roomId");
                    String requestId = params.optString("requestId");
                    engine.setEntitlementLoading(accessRoomId, requestId, params.optBoolean("loading"));
                }
                callback.onResult(0, "success", null);
                break;
            }
            case "im_replayState": {
                // Asks the runtime to publish its current IM state again; the reply does not wait
                // on that.
                runtime.publishImState();
                callback.onResult(0, "success", null);
                break;
            }
            case "live_firstRechargePromptDismissal": {
                // viewerId 为空 → 400；dismiss=true 时记录该观众已关闭提示，并回传当前是否已关闭。
                String viewerId = params.optString("viewerId");
                if (StringsKt.isBlank(viewerId)) {
                    callback.onResult(400, "viewerId required", null);
                    return;
                }
                if (params.optBoolean("dismiss", false)) {
                    // Recording the same viewer again is harmless because the set ignores
                    // duplicates, and the concurrent key set allows adds from any thread.
                    dismissedPromptViewers.add(viewerId);
                }
                callback.onResult(0, "ok", new JSONObject().put("dismissed", dismissedPromptViewers.contains(viewerId)));
                break;
            }

            case "live_joinRoom": {
                // 已处于同一房间且 RTC 已加入时不重复进房，仅恢复房间状态
                if (SdkRuntime.coordinator != null) {
                    LiveRoomCoordinator current = SdkRuntime.coordinator;
                    final LiveContainerSnapshot snapshot = current != null ? current.snapshot() : null;
                    RoomKind mode = snapshot != null ? snapshot.mode : null;
                    // The skip needs all three: the snapshot mode named exactly "ROOM", the same
                    // roomId string as requested, and the RTC reporting joined.
                    if (mode != null
                            && Objects.equals(mode.name(), "ROOM")
                            && Objects.equals(snapshot.roomId, params.optString("roomId"))
                            && runtime.getRtc().joined) {
                        AppLog.info(TAG, "live_joinRoom skipped — already in room " + snapshot.roomId);
                        // The resume coroutine answers through the callback. This path returns
                        // early, so lastJoinParams, roomSession and the RTC join are left
                        // unchanged.
                        kotlinx.coroutines.BuildersKt.launch(runtime.getRuntimeScope(), Dispatchers.getDefault(), kotlinx.coroutines.CoroutineStart.DEFAULT,
                                new RoomResumeCoroutine(this, callback, snapshot));
                        return;
                    }
                }
                String roomId = params.optString("roomId");
                String agoraChannel = params.optString("channel");
                String agoraToken = params.optString("token");
                int agoraUid = params.optInt("uid", 0);
                // A uid of 0 or below is replaced from the stored login; see resolveUid.
                int agoraUidResolved = resolveUid(agoraUid);
                int hostUid = parseHostUid(params);
                String appId = runtime.getTokenStore().agoraAppId;
                // A null app id is turned into "" so the blank check below covers both cases.
                if (appId == null) appId = "";

                if (StringsKt.isBlank(appId)) {
                    callback.onResult(500, "agora appId missing — login first", null);
                    return;
                }
                // The app id is checked first, so a request with no login and no token gets the
                // 500 answer.
                if (StringsKt.isBlank(agoraToken) || StringsKt.isBlank(agoraChannel)) {
                    callback.onResult(400, "channel/token required", null);
                    return;
                }

                // Only the app id length and whether a token exists are logged, never their
                // values.
                AppLog.info(TAG, "live_joinRoom roomId=" + roomId
                        + " channel=" + agoraChannel
                        + " rawUid=" + agoraUid
                        + " uid=" + agoraUidResolved
                        + " appIdLen=" + appId.length()
                        + " tokenPresent=" + !StringsKt.isBlank(agoraToken));

                String imToken = params.optString("imToken");
                // Each IM field is looked up through its aliases in order, and the first non-blank
                // value wins.
                if (StringsKt.isBlank(imToken)) imToken = params.optString("im_token");

                String imAppKey = params.optString("imAppKey");
                if (StringsKt.isBlank(imAppKey)) imAppKey = params.optString("im_app_key");
                if (StringsKt.isBlank(imAppKey)) imAppKey = params.optString("appkey");
                if (StringsKt.isBlank(imAppKey)) imAppKey = params.optString("app_key");

                String imUserId = params.optString("imUserId");
                if (StringsKt.isBlank(imUserId)) imUserId = params.optString("im_user_id");
                if (StringsKt.isBlank(imUserId)) imUserId = params.optString("userId");
                if (StringsKt.isBlank(imUserId)) imUserId = params.optString("user_id");

                String imChannel = params.optString("imChannel");
                if (StringsKt.isBlank(imChannel)) imChannel = params.optString("im_channel");
                // The IM channel falls back to the room id when no alias is set.
                if (StringsKt.isBlank(imChannel)) imChannel = roomId;

                this.lastJoinParams = params;
                // The new ticket is stored in the field and also kept in a local, so the IM job
                // gets this join's ticket even if a later join replaces roomSession.
                SdkRuntime.ImRoomIntentTicket session = this.roomSession = runtime.beginRoomIntent(roomId);

                // The RTC join is started on the dispatching thread, and the IM connection is then
                // set up on the Default dispatcher.
                runtime.getRtc().joinRoom(roomId, agoraChannel, agoraToken, appId, agoraUidResolved, hostUid);

                kotlinx.coroutines.BuildersKt.launch(runtime.getRuntimeScope(), Dispatchers.getDefault(), kotlinx.coroutines.CoroutineStart.DEFAULT,
                        new RoomJoinJob(this, params, roomId, imAppKey, imUserId, imToken, imChannel, session));

                // Success is sent right away, without waiting for the RTC join or the IM job to
                // finish.
                callback.onResult(0, "success", new JSONObject().put("roomId", roomId));
                break;
            }
            case "im_connectExisting": {
                // Status of an existing IM connection is checked on the IO dispatcher, and the
                // reply comes from that coroutine.
                kotlinx.coroutines.BuildersKt.launch(runtime.getRuntimeScope(), Dispatchers.getIO(), kotlinx.coroutines.CoroutineStart.DEFAULT, new ConnectExistingStatusCoroutine(this, callback));
                break;
            }
            case "live_connectChat": {
                String accountSessionId = params.optString("accountId");
                // The requested accountId must equal the current session id exactly; any mismatch
                // is answered with 1003 "account changed".
                if (!Objects.equals(accountSessionId, runtime.getAuth().toBridgeJson().optString("accountSessionId"))) {
                    callback.onResult(1003, "account changed", null);
                    return;
                }
                // The account version is read before launch and passed to the coroutine as
                // originEpoch.
                long originEpoch = runtime.getAuth().getAccountVersion();
                kotlinx.coroutines.BuildersKt.launch(runtime.getRuntimeScope(), Dispatchers.getDefault(), kotlinx.coroutines.CoroutineStart.DEFAULT, new RoomJoinCoroutine(this, originEpoch, params, callback));
                break;
            }
            case "live_prepareRoomEntry":
            case "live_roomEntryPainted":
            case "live_cancelRoomEntry": {
                // 结果由 EntryStepCallback 回传；缺少 entryId 或准入组件时直接失败
                String entryId = params.optString("entryId");
                Function3 entrySession = runtime.getRoomEntryGate();
                if (!StringsKt.isBlank(entryId) && entrySession != null) {
                    // Each action maps to a gate verb: prepare, painted, or cancel for the
                    // remaining action.
                    entrySession.invoke(Objects.equals(action, "live_prepareRoomEntry") ? "prepare"
                            : Objects.equals(action, "live_roomEntryPainted") ? "painted" : "cancel", entryId, new EntryResultCallback(callback));
                } else {
                    callback.onResult(-1, "room_entry_unavailable", null);
                }
                break;
            }
            case "live_feed_refresh": {
                Function0<?> refresh = runtime.getFeedRefresh();
                // The refresh hook is optional; success is sent either way.
                if (refresh != null) {
                    refresh.invoke();
                }
                callback.onResult(0, "success", null);
                break;
            }
            case "live_syncChatSession": {
                // Chat session sync runs on the IO dispatcher, and its coroutine sends the reply.
                kotlinx.coroutines.BuildersKt.launch(runtime.getRuntimeScope(), Dispatchers.getIO(), kotlinx.coroutines.CoroutineStart.DEFAULT, new ResumeChatSessionCoroutine(this, params, callback));
                break;
            }
            case "live_leaveRoom": {
                boolean keepPlayback = params.optBoolean("keepPlayback", true);
                boolean containerClosed = params.optBoolean("roomClosed", false);
                // Same handling as live_exitToFeed.
                exitToFeed(keepPlayback, containerClosed, callback);
                break;
            }

            default:
                // Unknown actions are logged and answered with 404, with the action name echoed in
                // the message.
                AppLog.warn(TAG, "unknown action: " + action);
                callback.onResult(404, "unknown action: " + action, null);
                break;
        }
    }

    /**
     * Shared by live_exitToFeed and live_leaveRoom. With a coordinator, the exit is delegated and
     * answered "exit_to_feed"; the third argument is always false here.
     */
    public final void exitToFeed(boolean keepPlayback, boolean containerClosed, BridgeCallback callback) {
        LiveRoomCoordinator engine = SdkRuntime.coordinator;
        String message;
        int statusCode;

        if (engine != null) {
            engine.exitToFeed(keepPlayback, containerClosed, false);
            statusCode = 0;
            message = "exit_to_feed";
        } else {
            // 无 Feed 协调器时：离开当前房间、销毁 RTC 引擎并停止礼物播放
            String joinedRoomId = runtime.getRtc().joinedRoomId;
            // Without a joined room, the intent is cleared for "".
            runtime.clearRoomIntent(joinedRoomId == null ? "" : joinedRoomId);
            LiveRtcManager rtc = runtime.getRtc();
            // started is read before the engine is destroyed, as in live_previewStop.
            final boolean userInitiated = rtc.started;

            rtc.nextJoinGen();
            rtc.runOnMain(new EngineDestroyAction(rtc, userInitiated));
            GiftManager gifts = runtime.getGift();
            gifts.handler.post(new ViewTeardownTask(gifts, 1));

            statusCode = 0;
            message = "success";
        }
        // Exactly one reply is sent, always with code 0 and no data.
        callback.onResult(statusCode, message, null);
    }

    /** uid 不大于 0 时回退为当前登录凭据中的 uid（无法解析时为 0）。 */
    public final int resolveUid(int rawUid) {
        // Any positive uid is used as given. Otherwise the stored id is parsed as an int: for
        // example "98765" gives 98765, while text that is not a number, or one outside int range,
        // gives 0.
        if (rawUid > 0) return rawUid;
        Integer localUid = StringsKt.toIntOrNull(String.valueOf(runtime.getTokenStore().recoveredUserId));
        return localUid != null ? localUid : 0;
    }

    /** 主播 uid（0=未知或超出 int 非负范围）。 */
    public static int parseHostUid(JSONObject params) {
        // An absent key and a JSON null both give 0.
        if (!params.has("hostUid") || params.isNull("hostUid")) return 0;
        Object raw = params.opt("hostUid");
        if (raw == null) return 0;
        long hostUid;
        // Integer values are clamped at 0, so -5 gives 0.
        if (raw instanceof Integer) return Math.max((Integer) raw, 0);
        // Other numbers are widened to long; a double such as 12.9 is truncated to 12.
        if (raw instanceof Long) hostUid = (Long) raw;
        else if (raw instanceof Number) hostUid = ((Number) raw).longValue();
        else if (raw instanceof String) {
            // Numeric strings are parsed as long, and unparseable text gives 0. Booleans and other
            // types fall through to 0.
            Long parsed = StringsKt.toLongOrNull((String) raw);
            if (parsed == null) return 0;
            hostUid = parsed;
        } else return 0;
        // Values outside 0..Integer.MAX_VALUE give 0. For example, "3000000000" parses as a long
        // but exceeds the int range and becomes 0, while "42" gives 42.
        return (hostUid >= 0 && hostUid <= Integer.MAX_VALUE) ? (int) hostUid : 0;
    }

}
