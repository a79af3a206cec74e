package app.rtc;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tallario.yese.R;

import config.AppConfig;

import io.agora.rtc2.ChannelMediaOptions;
import io.agora.rtc2.RtcConnection;
import io.agora.rtc2.RtcEngine;
import io.agora.rtc2.RtcEngineConfig;
import io.agora.rtc2.RtcEngineEx;
import io.agora.rtc2.video.VideoCanvas;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import render.RedrawTask;
import app.chat.connection.InvokeRunnable;
import app.live.core.AppUtils;
import tasks.LeaveTimeoutTask;

/**
 * Owns one primary audience connection together with the view it renders into and the ticket mask.
 * The connection is either the engine's default channel (connection null) or a pooled room's ex
 * connection (connection non-null). Most state is changed on the main thread. The join generation
 * and pending-join markers are read together under lock by snapshot.
 */
public final class LiveRtcManager {
    public volatile boolean joined;
    public boolean hostActive;
    public boolean lostPending;
    public boolean firstFrameSeen;
    public boolean hostVisible;
    public boolean canvasPending;
    public boolean canvasReady;
    public Runnable pendingCanvasCheck;
    public PreDrawBinder preDrawListener;
    public LeaveTimeoutTask leaveTimeout;
    public PendingAudienceJoin pendingJoin;
    public boolean joinPending;
    public boolean defaultLingering;
    public int defaultUid;
    public boolean feedPaused;
    public boolean inBackground;
    public boolean h5Muted;
    public String ticketRoomId;
    public String appAccessRoomId;
    public Function1<? super Integer, Unit> onHostFirstFrame;
    // Host video plays (uid, via: "decoding" or "surface_frame").
    public Function2<? super Integer, ? super String, Unit> onHostPlaybackReady;
    public Function1<? super Integer, Unit> onRemoteVideoReady;
    public Function2<? super String, ? super Integer, Unit> onHostLost;
    public Function1<? super String, Unit> onJoinFailed;
    public Function1<? super String, Unit> logSink;
    public TextureView feedTexture;
    public RtcConnection connection;
    public int connectionState;
    public Function2<? super String, ? super Integer, Unit> onRoomEvent;
    public Function2<? super String, ? super Integer, Unit> onRoomStatus;
    public Function2<? super String, ? super Boolean, Unit> onRoomFlag;
    public PromoteProbeTask pendingRetry;
    public int retryGeneration;
    public ViewGroup rootView;
    public FrameLayout containerLayout;
    public TextureView primaryTexture;
    public TextureView coverTexture;
    public String coverRoomId;
    public RtcEngine rtcEngine;
    public volatile String joinedRoomId;
    public volatile String joinedChannel;
    public volatile int hostUid;
    public int remoteUid;
    // Local uid of the default-channel join (JoinSuccessTask).
    public int localUid;
    public final Context appContext;
    public final int blurMaskRes;
    public final Handler mainHandler;
    /**
     * Incremented for each new join. Queued join tasks and stored joins carry the value they were
     * created with and are dropped once it differs. Leave timeouts are also created with it.
     */
    public final AtomicInteger joinGeneration;
    // Keep the engine when playback stops (LiveSDK sets it from feedPagerEngineReuse).
    public boolean started;
    public final RtcSlotManager feedManager;
    public final TicketState ticketState;
    public final ArrayList overlayViews;
    public final Object lock;
    /**
     * -1 means no join is in flight. executeJoinChannel sets pendingJoinGen to the generation
     * whose joinChannel call is running.
     */
    public volatile int pendingUid;
    public volatile int pendingJoinGen;
    public final CanvasBindingCache surfaceGate;
    public final RtcEventHandler2 engineEventHandler;

    public LiveRtcManager(Context appContext) {
        this.appContext = appContext;
        this.blurMaskRes = R.drawable.live_ticket_blur_mask;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.joinGeneration = new AtomicInteger(0);
        this.started = true;
        this.feedManager = new RtcSlotManager(this.mainHandler, new RtcLogger(this), new RtcMessageLogger(this));
        this.ticketState = new TicketState();
        this.overlayViews = new ArrayList<>();
        this.lock = new Object();
        this.pendingUid = -1;
        this.pendingJoinGen = -1;
        this.surfaceGate = new CanvasBindingCache();
        this.engineEventHandler = new RtcEventHandler2(this);
    }

    // Mutes remote audio/video on the primary connection and the pooled feed rooms depending on app state.
    public static final void applyRemoteGate(LiveRtcManager liveRtcManager, String str) {
        // A ticket room mutes audio only when it is the joined room or nothing is joined yet. A
        // ticket for another room leaves this one audible. The app-access room follows the same
        // rule.
        String ticketRoom = liveRtcManager.ticketRoomId;
        int ticketAudio;
        if (ticketRoom == null || liveRtcManager.joinedRoomId != null && !Objects.equals(liveRtcManager.joinedRoomId, ticketRoom)) {
            ticketAudio = 0;
        } else {
            ticketAudio = 1;
        }
        String appAccessRoom = liveRtcManager.appAccessRoomId;
        int appAccessAudio;
        if (appAccessRoom == null || liveRtcManager.joinedRoomId != null && !Objects.equals(liveRtcManager.joinedRoomId, appAccessRoom)) {
            appAccessAudio = 0;
        } else {
            appAccessAudio = 1;
        }
        boolean background = liveRtcManager.inBackground;
        int muteAudio;
        // Audio is muted by any one of: background, paused feed preview, H5 mute, ticket or app
        // access. Video is muted only by background or H5, so a ticket or a paused preview keeps
        // the picture.
        if (!background && !liveRtcManager.feedPaused && !liveRtcManager.h5Muted && ticketAudio == 0 && appAccessAudio == 0) {
            muteAudio = 0;
        } else {
            muteAudio = 1;
        }
        int muteVideo;
        if (!background && !liveRtcManager.h5Muted) {
            muteVideo = 0;
        } else {
            muteVideo = 1;
        }
        // This is recorded before any engine call. Slot-level decisions below and later promotions
        // therefore follow the gate even when the engine calls are skipped or throw.
        liveRtcManager.feedManager.remoteAudioAllowed = muteAudio == 0;
        RtcConnection rtcConnection = liveRtcManager.connection;
        RtcEngineEx rtcEngineEx = liveRtcManager.getRtcEngineEx();
        RtcEngine rtcEngine = liveRtcManager.rtcEngine;
        // Engine-wide mutes are sent only while joined; before that, only the flags change.
        if (rtcEngine != null && liveRtcManager.joined) {
            try {
                if (rtcConnection != null && rtcEngineEx != null) {
                    rtcEngineEx.muteAllRemoteAudioStreamsEx(muteAudio != 0, rtcConnection);
                    rtcEngineEx.muteAllRemoteVideoStreamsEx(muteVideo != 0, rtcConnection);
                } else {
                    rtcEngine.muteAllRemoteAudioStreams(muteAudio != 0);
                    rtcEngine.muteAllRemoteVideoStreams(muteVideo != 0);
                }
            } catch (Throwable th) {
                String str2 = "applyRemoteGate failed reason=".concat(str);
                if (AppConfig.debug) {
                    Log.e("LiveSDK.RTC", str2, th);
                } else {
                    Log.e("LiveSDK.RTC", str2);
                }
            }
        }
        gate:
        {
            // Muting covers every pooled slot, not just the active one. The default channel's
            // audio subscription is dropped only when that channel is the primary and is not
            // lingering; a lingering default channel is already kept silent.
            if (muteAudio != 0) {
                if (rtcEngineEx != null) {
                    RtcSlotManager rtcSlotManager = liveRtcManager.feedManager;
                    rtcSlotManager.engine = rtcEngineEx;
                    LinkedHashMap<String, RtcSlotManager.Slot> slotsByRoom = rtcSlotManager.slotsByRoom;
                    for (Map.Entry<String, RtcSlotManager.Slot> entry : slotsByRoom.entrySet()) {
                        RtcSlotManager.Slot value = entry.getValue();
                        rtcSlotManager.hardMuteAudio(rtcEngineEx, value, "feed_hide_mute");
                        rtcSlotManager.updateSubscription(rtcEngineEx, value, false, "feed_hide_mute");
                    }
                    rtcSlotManager.logSink.invoke("RTC_FEED_AUDIO_MUTE_ALL count=" + slotsByRoom.size());
                }
                if (rtcConnection == null && liveRtcManager.joined && !liveRtcManager.defaultLingering) {
                    liveRtcManager.updateDefaultAudioSub(false);
                }
            } else {
                // Unmuting restores audio only for the active slot, and only once it is JOINED and
                // has its first frame. Leaving the block skips the default-channel resubscribe
                // below. When no slot qualifies, the default-channel primary is resubscribed
                // instead.
                if (rtcEngineEx != null) {
                    RtcSlotManager rtcSlotManager = liveRtcManager.feedManager;
                    if (rtcSlotManager.remoteAudioAllowed) {
                        rtcSlotManager.engine = rtcEngineEx;
                        String activeRoom = rtcSlotManager.activeRoomId;
                        if (activeRoom != null) {
                            RtcSlotManager.Slot slot = rtcSlotManager.slotsByRoom.get(activeRoom);
                            if (slot != null && slot.state == RoomState.JOINED && slot.firstFrameReceived) {
                                rtcSlotManager.updateSubscription(rtcEngineEx, slot, true, "feed_show_unmute");
                                boolean hasUid = AppUtils.isNonZero(slot.remoteUid);
                                RtcConnection slotConnection = slot.connection;
                                if (hasUid) {
                                    try {
                                        rtcEngineEx.muteRemoteAudioStreamEx(slot.remoteUid, false, slotConnection);
                                    } catch (Throwable unused) {
                                    }
                                    // Volume is set back to 100 together with the per-user unmute.
                                    rtcSlotManager.setUserVolume(rtcEngineEx, slot, 100, "feed_show_unmute");
                                }
                                try {
                                    rtcEngineEx.muteAllRemoteAudioStreamsEx(false, slotConnection);
                                } catch (Throwable unused) {
                                }
                                rtcSlotManager.logSink.invoke("RTC_FEED_AUDIO_RESTORE room=" + activeRoom + " uid=" + slot.remoteUid);
                                break gate;
                            }
                        }
                    }
                }
                if (rtcConnection == null && liveRtcManager.joined && !liveRtcManager.defaultLingering) {
                    liveRtcManager.updateDefaultAudioSub(true);
                }
            }
        }
        liveRtcManager.log("RTC_REMOTE_GATE reason=" + str + " audio=" + muteAudio + " video=" + muteVideo + " bg=" + (liveRtcManager.inBackground ? 1 : 0) + " feedPaused=" + (liveRtcManager.feedPaused ? 1 : 0) + " h5=" + (liveRtcManager.h5Muted ? 1 : 0) + " ticketAudio=" + ticketAudio + " appAccessAudio=" + appAccessAudio + " ex=" + (rtcConnection != null ? 1 : 0));
    }

    /**
     * Reads the generation, joined ids and pending-join markers under the same lock that
     * nextJoinGen and executeJoinChannel use. A callback therefore sees a consistent generation
     * and pendingJoinGen.
     */
    public static final RtcCallbackSession snapshot(LiveRtcManager manager) {
        RtcCallbackSession rtcCallbackSession;
        synchronized (manager.lock) {
            rtcCallbackSession = new RtcCallbackSession(manager.joinGeneration.get(), manager.joinedRoomId, manager.joinedChannel, manager.hostUid, manager.pendingUid, manager.pendingJoinGen);
        }
        return rtcCallbackSession;
    }

    /**
     * Creates the engine only once; later calls keep the existing engine even with a different
     * appId. The application context is used, and only the appId length is logged.
     */
    public static final void createEngine(LiveRtcManager manager, String appId) throws Exception {
        if (manager.rtcEngine == null) {
            RtcEngineConfig config = new RtcEngineConfig();
            config.mContext = manager.appContext.getApplicationContext();
            config.mAppId = appId;
            config.mEventHandler = manager.engineEventHandler;
            manager.rtcEngine = RtcEngine.create(config);
            String str = "RtcEngine created appIdLen=" + appId.length();
            if (AppConfig.debug) {
                Log.i("LiveSDK.RTC", str);
            }
        }
    }

    /**
     * Consumes the join that AudienceJoinTask stored while a leave was in progress. It is cleared
     * before use, so it runs at most once, and only if no newer join has bumped the generation.
     */
    public static final void runPendingJoin(LiveRtcManager manager) {
        PendingAudienceJoin pendingAudienceJoin = manager.pendingJoin;
        if (pendingAudienceJoin != null) {
            int generation = pendingAudienceJoin.generation;
            manager.pendingJoin = null;
            if (generation != manager.joinGeneration.get()) {
                String str = "drop pending join gen=" + pendingAudienceJoin.generation + " current=" + manager.joinGeneration.get() + " room=" + pendingAudienceJoin.roomId;
                if (AppConfig.debug) {
                    Log.w("LiveSDK.RTC", str);
                }
            } else {
                manager.executeJoinChannel(pendingAudienceJoin);
            }
        }
    }

    /**
     * activateRemoteUid runs on every first-frame event so the canvas is rebound. onHostFirstFrame
     * fires only for the first event since firstFrameSeen was last cleared by a join, loss, leave
     * or promotion.
     */
    public static final void handleHostFirstFrame(int i, LiveRtcManager manager) {
        boolean z = manager.firstFrameSeen;
        manager.activateRemoteUid(i);
        manager.firstFrameSeen = true;
        if (!z) {
            String str = "host stream active uid=" + i + " via=firstFrame";
            if (AppConfig.debug) {
                Log.i("LiveSDK.RTC", str);
            }
            Function1<? super Integer, Unit> function1 = manager.onHostFirstFrame;
            if (function1 != null) {
                function1.invoke(i);
            }
        }
    }

    /**
     * Each call bumps retryGeneration, passes it to the new probe and removes the previously
     * queued one, so only the latest probe is pending after 80 ms.
     */
    public static final void scheduleRetry(int i, LiveRtcManager manager, String str) {
        int generation = ++manager.retryGeneration;
        PromoteProbeTask previous = manager.pendingRetry;
        Handler handler = manager.mainHandler;
        if (previous != null) {
            handler.removeCallbacks(previous);
        }
        Ref.IntRef ref = new Ref.IntRef();
        handler.postDelayed(manager.pendingRetry = new PromoteProbeTask(generation, manager, str, ref, i), 80L);
    }

    /**
     * Depth-first: returns the view itself or the first TextureView in child order, and null when
     * there is none.
     */
    public static TextureView findTextureView(View view) {
        if (view instanceof TextureView) {
            return (TextureView) view;
        }
        if (!(view instanceof ViewGroup)) {
            return null;
        }
        ViewGroup viewGroup = (ViewGroup) view;
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = viewGroup.getChildAt(i);
            TextureView found = findTextureView(childAt);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Ready means all of: bound, not waiting for a new surface, bound to this uid, still inside
     * the given container, and laid out with a non-zero size.
     */
    public final boolean isCanvasReady(int i, FrameLayout frameLayout) {
        TextureView textureView = this.primaryTexture;
        if (textureView == null) {
            return false;
        }
        return this.canvasReady && !this.canvasPending && this.remoteUid == i && textureView.getParent() == frameLayout && textureView.getWidth() > 0 && textureView.getHeight() > 0;
    }

    public final boolean isRoomRendering(String roomId) {
        return Objects.equals(this.joinedRoomId, roomId) && isRenderReady();
    }

    /**
     * On an ex connection the host flags are enough. On the default channel, the cached binding
     * must also match the current generation, room, uid and view, be marked ready, and refer to
     * the view's current SurfaceTexture. A recreated surface therefore counts as not rendering.
     */
    public final boolean isRenderReady() {
        if (this.joined && this.hostActive && this.hostVisible) {
            TextureView textureView = this.primaryTexture;
            if (textureView != null && !this.canvasPending) {
                String str = this.joinedRoomId;
                if (str != null) {
                    if (this.connection == null) {
                        CanvasBindingCache canvasBindingCache = this.surfaceGate;
                        int generation = this.joinGeneration.get();
                        int uid = this.remoteUid;
                        SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
                        CanvasBindingCache.Binding binding = canvasBindingCache.cachedBinding;
                        if (binding == null || !binding.ready || binding.generation != generation || !Objects.equals(binding.roomId, str) || binding.surfaceMode != uid || binding.canvas != textureView
                                || binding.surfaceTexture != surfaceTexture || surfaceTexture == null) {
                            return false;
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public final void resetPendingUid() {
        synchronized (this.lock) {
            this.pendingUid = -1;
            this.pendingJoinGen = -1;
        }
    }

    public final boolean isRoomJoined(String roomId) {
        return this.feedManager.isRoomJoined(roomId);
    }

    public final boolean isRoomActive(String roomId) {
        RtcSlotManager.Slot slot = this.feedManager.slotsByRoom.get(roomId);
        boolean z = false;
        if (slot != null) {
            RoomState state = slot.state;
            if (state != null && (state == RoomState.JOINING || state == RoomState.JOINED)) {
                z = true;
            }
        }
        return z;
    }

    /**
     * True only when the primary runs on an ex connection for this room and the pooled slot for
     * that room is joined.
     */
    public final boolean isPrimaryConnected(String roomId) {
        return this.connection != null && Objects.equals(this.joinedRoomId, roomId) && this.feedManager.isRoomJoined(roomId);
    }

    // True while the room is still joining or joined without a first video frame.
    public final boolean isRoomLoading(String roomId) {
        RtcSlotManager rtcSlotManager = this.feedManager;
        RtcSlotManager.Slot slot = rtcSlotManager.slotsByRoom.get(roomId);
        boolean z = false;
        if (slot != null) {
            RoomState state = slot.state;
            if (state == RoomState.JOINING) {
                z = true;
            } else if (state == RoomState.JOINED) {
                z = !(Objects.equals(roomId, rtcSlotManager.activeRoomId) ? slot.firstFrameReceived : rtcSlotManager.hasFirstFrame(roomId));
            }
        }
        return z;
    }

    public final boolean isJoined() {
        return this.joined;
    }

    public final void joinRoom(String roomId, String channel, String token, String appId, int i, int i2) {
        scheduleJoin(roomId, channel, token, appId, i, i2);
    }

    /**
     * Reuses the current connection when it already serves this room and channel. A non-blank
     * token is renewed in place; a blank one keeps the connection as it is. Returns true only in
     * those cases. Every path that returns false has queued a full join under a new generation.
     */
    public final boolean joinOrUpgrade(String str, String str2, String str3, String str4, int i, int i2) {
        // Off the main thread no reuse is attempted; a full join is queued and false returned.
        if (!Objects.equals(Looper.myLooper(), Looper.getMainLooper())) {
            if (AppConfig.debug) {
                Log.w("LiveSDK.RTC", "joinOrUpgrade called off main \u2014 scheduling fallback join");
            }
            joinRoom(str, str2, str3, str4, i, i2);
            return false;
        }
        String current;
        StringBuilder builder;
        if (this.connection != null && this.joined && (current = this.joinedChannel) != null && !StringsKt.isBlank(current)
                && Objects.equals(this.joinedChannel, str2) && Objects.equals(this.joinedRoomId, str)
                && (isRenderReady() || this.hostActive && this.hostVisible && AppUtils.isNonZero(this.remoteUid))) {
            if (!StringsKt.isBlank(str3)) {
                return renewTokenEx(str, str2, str3, str4, i, i2);
            }
            builder = new StringBuilder("RTC_UPGRADE_EX_RETAIN room=");
        } else {
            // Reached when the ex connection matches but is not rendering yet. It is still reused
            // rather than rejoined.
            if (this.connection == null || !this.joined || (current = this.joinedChannel) == null || StringsKt.isBlank(current)
                    || !Objects.equals(this.joinedChannel, str2) || !Objects.equals(this.joinedRoomId, str)) {
                if (this.connection == null && this.joined && this.rtcEngine != null) {
                    String defaultChannel = this.joinedChannel;
                    if (defaultChannel != null && !StringsKt.isBlank(defaultChannel) && Objects.equals(this.joinedChannel, str2) && Objects.equals(this.joinedRoomId, str)
                            && !StringsKt.isBlank(str3) && this.hostActive && AppUtils.isNonZero(this.remoteUid)) {
                        return renewToken(str, str2, str3, str4, i, i2);
                    }
                }
                // On the default channel with the same room and channel, a non-blank token renews
                // in place even before the host is active.
                if (this.connection == null && this.joined && this.rtcEngine != null) {
                    String defaultChannel = this.joinedChannel;
                    if (defaultChannel != null && !StringsKt.isBlank(defaultChannel) && Objects.equals(this.joinedChannel, str2) && Objects.equals(this.joinedRoomId, str)
                            && !StringsKt.isBlank(str3)) {
                        return renewToken(str, str2, str3, str4, i, i2);
                    }
                }
                if (this.joined) {
                    Objects.equals(this.joinedChannel, str2);
                }
                // Every other case becomes a full join. That includes a different room or channel,
                // and a blank token on the default channel.
                scheduleJoin(str, str2, str3, str4, i, i2);
                return false;
            }
            if (!StringsKt.isBlank(str3)) {
                return renewTokenEx(str, str2, str3, str4, i, i2);
            }
            builder = new StringBuilder("RTC_UPGRADE_EX_RETAIN room=");
        }
        log(builder.append(str).append(" ch=").append(str2).toString());
        return true;
    }

    /**
     * Teardown order matters. The stored join is dropped first so it cannot run after this.
     * lostPending stays true during teardown so onHostStreamLost reports nothing. resetRemoteVideo
     * runs before remoteUid is zeroed because it detaches the canvas of that uid. The join
     * generation is not bumped, so a join task already queued for the current generation still
     * runs.
     */
    public final void leaveChannel() {
        resetPendingUid();
        this.pendingJoin = null;
        this.joinPending = false;
        cancelLeaveTimeout();
        this.joined = false;
        this.hostActive = false;
        this.lostPending = true;
        this.canvasPending = true;
        this.hostVisible = false;
        this.firstFrameSeen = false;
        resetRemoteVideo();
        this.remoteUid = 0;
        RtcEngineEx rtcEngineEx = getRtcEngineEx();
        if (rtcEngineEx != null) {
            // Pooled ex rooms are left before the default channel.
            this.feedManager.leaveAllRooms(rtcEngineEx);
        }
        this.connection = null;
        RtcEngine rtcEngine = this.rtcEngine;
        if (rtcEngine != null) {
            try {
                rtcEngine.leaveChannel();
            } catch (Throwable unused) {
            }
        }
        this.connectionState = 0;
        this.joinedRoomId = null;
        this.joinedChannel = null;
        this.hostUid = 0;
        this.lostPending = false;
        this.defaultLingering = false;
        this.defaultUid = 0;
    }

    /**
     * Reports a loss at most once until lostPending is cleared again by activateRemoteUid, a join,
     * a promotion or the end of leaveChannel. The uid passed to onHostLost is the rendering uid,
     * else the host uid, read before the reset zeroes it.
     */
    public final void onHostStreamLost(String str) {
        cancelLeaveTimeout();
        if (this.lostPending) {
            return;
        }
        this.lostPending = true;
        boolean z = this.hostActive;
        int i = AppUtils.isNonZero(this.remoteUid) ? this.remoteUid : this.hostUid;
        this.hostActive = false;
        this.canvasPending = true;
        this.hostVisible = false;
        this.firstFrameSeen = false;
        resetRemoteVideo();
        this.remoteUid = 0;
        String str2 = "host stream lost reason=" + str + " wasActive=" + z;
        if (AppConfig.debug) {
            Log.i("LiveSDK.RTC", str2);
        }
        String roomId = this.joinedRoomId;
        log("RTC_STREAM_LOST room=" + (roomId == null ? "" : roomId) + " reason=" + str);
        Function2<? super String, ? super Integer, Unit> function2 = this.onHostLost;
        if (function2 != null) {
            function2.invoke(str, i);
        }
    }

    /**
     * Always posts, even from the main thread, so the callback runs after the current message and
     * carries the session snapshot.
     */
    public final void postOnMain(RtcCallbackSession rtcCallbackSession, String str, int i, boolean z, Function0<Unit> function0) {
        this.mainHandler.post(new CallbackGuardTask(i, rtcCallbackSession, this, str, function0, z));
    }

    /**
     * Takes a view supplied for a feed room. The primary texture and feedTexture change only when
     * the room is the current primary; the slot manager's canvas is rebound for any room. When
     * that rebind succeeds, the primary only updates its own state; otherwise it binds the canvas
     * itself.
     */
    public final void bindTexture(final String roomId, final TextureView textureView, final boolean force) {
        final class BindTextureAction extends Lambda implements Function0 {
            public BindTextureAction() {
                super(0);
            }

            @Override
            public final Object invoke() {
                boolean same = Objects.equals(LiveRtcManager.this.joinedRoomId, roomId);
                if (same) {
                    LiveRtcManager liveRtcManager = LiveRtcManager.this;
                    liveRtcManager.setPrimaryTexture(liveRtcManager.feedTexture = textureView);
                    LiveRtcManager.this.refreshCover();
                }
                boolean rebindCanvas = LiveRtcManager.this.feedManager.rebindCanvas(roomId, textureView, force);
                if (same && AppUtils.isNonZero(LiveRtcManager.this.remoteUid)) {
                    LiveRtcManager liveRtcManager = LiveRtcManager.this;
                    RtcConnection rtcConnection = liveRtcManager.connection;
                    RtcEngineEx rtcEngineEx = liveRtcManager.getRtcEngineEx();
                    if (rtcEngineEx != null && rtcConnection != null) {
                        try {
                            // Video for the rendering uid is unmuted on the ex connection before
                            // the canvas is bound.
                            rtcEngineEx.muteRemoteVideoStreamEx(LiveRtcManager.this.remoteUid, false, rtcConnection);
                        } catch (Throwable unused) {
                        }
                    }
                    LiveRtcManager liveRtcManager2 = LiveRtcManager.this;
                    if (rebindCanvas) {
                        liveRtcManager2.onCanvasBound(liveRtcManager2.remoteUid, textureView);
                    } else {
                        int uid = liveRtcManager2.remoteUid;
                        liveRtcManager2.bindCanvas(textureView, uid);
                    }
                }
                return Unit.INSTANCE;
            }
        }
        runOnMain(new BindTextureAction());
    }

    /**
     * Renews the token on the ex connection through media options and re-enables audio
     * auto-subscribe. A missing connection, a non-zero code or an exception falls back to a full
     * join. On success the room, channel and host uid (i2) are recorded.
     */
    public final boolean renewTokenEx(String str, String str2, String str3, String str4, int i, int i2) {
        RtcEngineEx rtcEngineEx = getRtcEngineEx();
        RtcConnection rtcConnection = this.connection;
        if (rtcEngineEx == null || rtcConnection == null) {
            log("RTC_RENEW_EX_FAIL reason=no_ex_connection room=" + str);
            scheduleJoin(str, str2, str3, str4, i, i2);
            return false;
        }
        try {
            ChannelMediaOptions channelMediaOptions = new ChannelMediaOptions();
            channelMediaOptions.token = str3;
            channelMediaOptions.autoSubscribeAudio = Boolean.TRUE;
            int updateChannelMediaOptionsEx = rtcEngineEx.updateChannelMediaOptionsEx(channelMediaOptions, rtcConnection);
            String str5 = "renewTokenEx code=" + updateChannelMediaOptionsEx + " room=" + str + " channel=" + str2;
            if (AppConfig.debug) {
                Log.i("LiveSDK.RTC", str5);
            }
            if (updateChannelMediaOptionsEx != 0) {
                String str6 = "renewTokenEx failed code=" + updateChannelMediaOptionsEx + " \u2014 fallback rejoin";
                if (AppConfig.debug) {
                    Log.w("LiveSDK.RTC", str6);
                }
                log("RTC_RENEW_EX_FAIL code=" + updateChannelMediaOptionsEx + " room=" + str);
                scheduleJoin(str, str2, str3, str4, i, i2);
                return false;
            }
            this.joinedRoomId = str;
            this.joinedChannel = str2;
            this.hostUid = i2;
            log("RTC_RENEW_EX_OK room=" + str + " ch=" + str2);
            return true;
        } catch (Throwable th) {
            if (AppConfig.debug) {
                Log.e("LiveSDK.RTC", "renewTokenEx failed", th);
            } else {
                Log.e("LiveSDK.RTC", "renewTokenEx failed");
            }
            log("RTC_RENEW_EX_FAIL reason=exception room=" + str);
            scheduleJoin(str, str2, str3, str4, i, i2);
            return false;
        }
    }

    /**
     * Default-channel renewal. A null engine throws into the catch, which also queues a full join.
     */
    public final boolean renewToken(String str, String str2, String str3, String str4, int i, int i2) {
        boolean z = false;
        try {
            RtcEngine rtcEngine = this.rtcEngine;
            int renewToken = rtcEngine.renewToken(str3);
            String str5 = "renewToken code=" + renewToken + " room=" + str + " channel=" + str2;
            if (AppConfig.debug) {
                Log.i("LiveSDK.RTC", str5);
            }
            if (renewToken != 0) {
                String str6 = "renewToken failed code=" + renewToken + " \u2014 fallback rejoin";
                if (AppConfig.debug) {
                    Log.w("LiveSDK.RTC", str6);
                }
                scheduleJoin(str, str2, str3, str4, i, i2);
                return false;
            }
            // The room and host uid are written before the uid check, so they already name the new
            // host when the rejoin below is queued.
            this.joinedRoomId = str;
            this.hostUid = i2;
            // A non-zero host uid different from the rendering uid means a new stream, so the
            // channel is rejoined instead of keeping the old picture.
            if (AppUtils.isNonZero(i2) && AppUtils.isNonZero(this.remoteUid) && this.remoteUid != i2) {
                String str7 = "renewToken hostUid=" + i2 + " != remoteUid=" + this.remoteUid + " \u2014 rejoin";
                if (AppConfig.debug) {
                    Log.w("LiveSDK.RTC", str7);
                }
                scheduleJoin(str, str2, str3, str4, i, i2);
                return false;
            }
            // With no host uid yet there is nothing to bind; the host's callbacks bind it later.
            if (AppUtils.isNonZero(this.remoteUid)) {
                bindRemoteVideo(this.remoteUid);
            }
            this.canvasPending = false;
            log("RTC_RENEW_OK room=" + str + " ch=" + str2);
            z = true;
        } catch (Throwable th) {
            if (AppConfig.debug) {
                Log.e("LiveSDK.RTC", "renewToken failed", th);
            } else {
                Log.e("LiveSDK.RTC", "renewToken failed");
            }
            scheduleJoin(str, str2, str3, str4, i, i2);
        }
        return z;
    }

    public final void requestLayouts() {
        ViewGroup viewGroup = this.rootView;
        if (viewGroup != null) {
            viewGroup.requestLayout();
        }
        FrameLayout frameLayout = this.containerLayout;
        if (frameLayout != null) {
            frameLayout.requestLayout();
        }
        TextureView textureView = this.primaryTexture;
        if (textureView != null) {
            textureView.requestLayout();
        }
    }

    /**
     * Also drops the cached binding, so isRenderReady stays false on the default channel until a
     * new bind marks one ready.
     */
    public final void cancelPendingCheck() {
        Runnable runnable = this.pendingCanvasCheck;
        if (runnable != null) {
            this.mainHandler.removeCallbacks(runnable);
        }
        this.pendingCanvasCheck = null;
        this.surfaceGate.cachedBinding = null;
    }

    /**
     * Keeps the existing texture when it belongs to the same uid and is still in the container,
     * even if it is not laid out yet. Binding then comes from waitForLayout.
     */
    public final boolean reuseCanvas(int i, FrameLayout frameLayout) {
        TextureView textureView = this.primaryTexture;
        if (textureView == null) {
            return false;
        }
        if (this.remoteUid == i && textureView.getParent() == frameLayout) {
            textureView.getWidth();
            textureView.getHeight();
            requestLayouts();
            waitForLayout(textureView, i);
            return true;
        }
        return false;
    }

    /**
     * Runs inline on the main thread and posts otherwise, so callers on the main thread see the
     * effect before this returns.
     */
    public final void runOnMain(Function0<Unit> function0) {
        if (Objects.equals(Looper.myLooper(), Looper.getMainLooper())) {
            function0.invoke();
        } else {
            this.mainHandler.post(new InvokeRunnable(function0, 2));
        }
    }

    /**
     * Arms three triggers that all run the same ViewBindTask: a post on the view, a global layout
     * listener on the view, and a pre-draw listener on the root. Only the pre-draw listener is
     * tracked, and any earlier one is removed first. With neither rootView nor containerLayout,
     * nothing is armed.
     */
    public final void waitForLayout(TextureView textureView, int i) {
        removePreDraw();
        View root = this.rootView;
        if (root == null) {
            root = this.containerLayout;
            if (root == null) {
                return;
            }
        }
        ViewBindTask viewBindTask = new ViewBindTask(this, i, textureView);
        textureView.post(viewBindTask);
        textureView.getViewTreeObserver().addOnGlobalLayoutListener(new OnLayoutReadyListener(textureView, viewBindTask));
        PreDrawBinder preDrawBinder = this.preDrawListener = new PreDrawBinder(viewBindTask);
        root.getViewTreeObserver().addOnPreDrawListener(preDrawBinder);
        requestLayouts();
    }

    public final void requestFeedManagerRoomGate(String roomId, boolean z) {
        runOnMain(new AudioMuteAction(roomId, this, z));
    }

    /**
     * Video is left as it is. Only audio follows z, both through the channel options and through
     * the per-uid mute of the rendering uid. Engine errors are ignored.
     */
    public final void updateDefaultAudioSub(boolean z) {
        RtcEngine rtcEngine = this.rtcEngine;
        if (rtcEngine == null) {
            return;
        }
        try {
            ChannelMediaOptions channelMediaOptions = new ChannelMediaOptions();
            // Video is left as the gate set it (autoSubscribeVideo would undo a video mute).
            channelMediaOptions.autoSubscribeAudio = z;
            rtcEngine.updateChannelMediaOptions(channelMediaOptions);
        } catch (Throwable unused) {
        }
        if (AppUtils.isNonZero(this.remoteUid)) {
            try {
                rtcEngine.muteRemoteAudioStream(this.remoteUid, !z);
            } catch (Throwable unused) {
            }
        }
        log("RTC_DEFAULT_AUDIO_SUB enabled=" + (z ? 1 : 0) + " uid=" + this.remoteUid);
    }

    /**
     * Reapplies the gate only when the value changes.
     */
    public final void setFeedPreviewPaused(final boolean paused) {
        final class FeedPreviewPauseAction extends Lambda implements Function0 {
            public FeedPreviewPauseAction() {
                super(0);
            }

            @Override
            public final Object invoke() {
                LiveRtcManager liveRtcManager = LiveRtcManager.this;
                boolean z = liveRtcManager.feedPaused;
                boolean z2 = paused;
                if (z != z2) {
                    liveRtcManager.feedPaused = z2;
                    liveRtcManager.log("RTC_FEED_PREVIEW_PAUSED paused=" + (z2 ? 1 : 0));
                    LiveRtcManager.applyRemoteGate(liveRtcManager, "feed_preview");
                }
                return Unit.INSTANCE;
            }
        }
        runOnMain(new FeedPreviewPauseAction());
    }

    /**
     * Reapplies the gate on every call, even when the value is unchanged.
     */
    public final void setH5Muted(final boolean muted) {
        final class H5MuteAction extends Lambda implements Function0 {
            public H5MuteAction() {
                super(0);
            }

            @Override
            public final Object invoke() {
                boolean z = muted;
                LiveRtcManager liveRtcManager = LiveRtcManager.this;
                liveRtcManager.h5Muted = z;
                LiveRtcManager.applyRemoteGate(liveRtcManager, "h5_mute");
                return Unit.INSTANCE;
            }
        }
        runOnMain(new H5MuteAction());
    }

    // App background mutes remote audio and video (applyRemoteGate).
    public final void setInBackground(boolean background) {
        runOnMain(new HostBackgroundAction(this, background));
    }

    // The container the default channel's TextureView is created in.
    public final void attachContainer(ViewGroup container) {
        runOnMain(new ContainerAttachAction(this, container));
    }

    // The container view is going away: destroys the engine and forgets the views and masks.
    public final void releaseViews() {
        runOnMain(new ViewReleaseAction(this));
    }

    // Re-subscribes and rebinds a pooled room's video (DualPromoteFallbackWorker); run on main.
    public final boolean setupPreviewView(String roomId) {
        Ref.BooleanRef found = new Ref.BooleanRef();
        new SetupPreviewTask(this, found, roomId).invoke();
        return found.element;
    }

    // Counts a pooled room's frame as shown (synthesized) and reports the host; run on main.
    public final boolean synthesizeLocalVideoFrame(String roomId) {
        Ref.BooleanRef done = new Ref.BooleanRef();
        new DualFallbackAction(this, roomId, done).invoke();
        return done.element;
    }

    public final void log(String msg) {
        Function1<? super String, Unit> sink = this.logSink;
        if (sink != null) {
            sink.invoke(msg);
        }
    }

    /**
     * The texture being replaced loses its mask effect, so it is not left masked when shown
     * elsewhere.
     */
    public final void setPrimaryTexture(TextureView textureView) {
        TextureView textureView2 = this.primaryTexture;
        if (textureView2 != textureView && textureView2 != null) {
            TextureEffects.applyMask(textureView2, false, false);
        }
        this.primaryTexture = textureView;
    }

    public final void setRoomAudio(String str, boolean z) {
        runOnMain(new TicketAudioMuteAction(str, this, z));
    }

    public final void setTicketAudio(String str, boolean z) {
        TicketState.Source source = TicketState.Source.TICKET;
        runOnMain(new VideoMaskAction(this, source, z, str));
    }

    /**
     * Keeps the default channel joined but unsubscribes audio and video and detaches the canvas of
     * defaultUid. A zero uid keeps the previously stored defaultUid. Sets defaultLingering, which
     * applyRemoteGate and the next join check.
     */
    public final void keepDefaultSilence(int i, String str) {
        RtcEngine rtcEngine = this.rtcEngine;
        if (rtcEngine == null) {
            return;
        }
        if (AppUtils.isNonZero(i)) {
            this.defaultUid = i;
        }
        try {
            ChannelMediaOptions channelMediaOptions = new ChannelMediaOptions();
            channelMediaOptions.autoSubscribeVideo = channelMediaOptions.autoSubscribeAudio = Boolean.FALSE;
            rtcEngine.updateChannelMediaOptions(channelMediaOptions);
        } catch (Throwable unused) {
        }
        if (AppUtils.isNonZero(this.defaultUid)) {
            try {
                rtcEngine.setupRemoteVideo(new VideoCanvas(null, 1, this.defaultUid));
            } catch (Throwable unused) {
            }
        }
        this.defaultLingering = true;
        String roomId = this.joinedRoomId;
        log("RTC_SILENCE_DEFAULT_KEEP_EX reason=" + str + " defaultUid=" + this.defaultUid + " room=" + (roomId == null ? "" : roomId) + " ex=" + this.feedManager.slotsByRoom.size());
    }

    /**
     * Bumping the generation first makes every earlier queued join and stored join stale. Argument
     * mapping: roomId, channel, token and appId, then i is the local uid and i2 the host uid.
     */
    public final void scheduleJoin(String str, String str2, String str3, String str4, int i, int i2) {
        int nextJoinGen = nextJoinGen();
        runOnMain(new AudienceJoinTask(nextJoinGen, this, str4, str2, str3, str, i2, i));
    }

    /**
     * Makes a joined pooled feed room the primary. It first switches slot subscriptions so that
     * only this room may carry audio. It then copies the slot's room, channel, uids, canvas and
     * connection into the primary fields. It needs an RtcEngineEx and returns false at once if the
     * room's slot is not joined.
     */
    public final boolean promoteRoom(final String roomId) {
        if (!this.feedManager.isRoomJoined(roomId)) {
            return false;
        }
        final RtcEngineEx rtcEngineEx = getRtcEngineEx();
        if (rtcEngineEx == null) {
            log("RTC_PROMOTE_FAIL reason=engine_not_ex room=".concat(roomId));
            return false;
        }
        final Ref.BooleanRef promoted = new Ref.BooleanRef();
        final class PromoteAction extends Lambda implements Function0 {
            public PromoteAction() {
                super(0);
            }

            @Override
            public final Object invoke() {
                LiveRtcManager liveRtcManager = LiveRtcManager.this;
                RtcConnection rtcConnection = liveRtcManager.connection;
                boolean success = false;
                // Promoting away from a default (non-ex) channel keeps that channel silent.
                int fromDefault;
                if (rtcConnection == null && liveRtcManager.joined && !Objects.equals(liveRtcManager.joinedRoomId, roomId)) {
                    fromDefault = 1;
                } else {
                    fromDefault = 0;
                }
                int defaultRemote;
                if (fromDefault != 0 && AppUtils.isNonZero(liveRtcManager.remoteUid)) {
                    defaultRemote = liveRtcManager.remoteUid;
                } else {
                    defaultRemote = 0;
                }
                RtcSlotManager rtcSlotManager = liveRtcManager.feedManager;
                LinkedHashMap<String, RtcSlotManager.Slot> slotsByRoom = rtcSlotManager.slotsByRoom;
                RtcSlotManager.Slot slot = slotsByRoom.get(roomId);
                Function1<String, Unit> slotLog = rtcSlotManager.logSink;
                if (slot == null) {
                    slotLog.invoke("RTC_PROMOTE_FAIL reason=no_slot room=".concat(roomId));
                } else if (slot.state != RoomState.JOINED) {
                    slotLog.invoke("RTC_PROMOTE_FAIL reason=not_joined room=".concat(roomId));
                } else if (rtcSlotManager.findCanvas(slot) != null) {
                    rtcSlotManager.engine = rtcEngineEx;
                    rtcSlotManager.moveSlotToEnd(roomId);
                    // If this is already the active room with video and audio subscribed, only the
                    // warm rooms are re-muted. Audio is forced off again when the gate disallows
                    // it.
                    if (Objects.equals(rtcSlotManager.activeRoomId, roomId) && slot.videoSubscribed && slot.audioSubscribed) {
                        rtcSlotManager.muteWarmRooms(rtcEngineEx);
                        StringBuilder builder;
                        String tail;
                        if (!rtcSlotManager.remoteAudioAllowed) {
                            rtcSlotManager.hardMuteAudio(rtcEngineEx, slot, "feed_hide_active");
                            rtcSlotManager.updateSubscription(rtcEngineEx, slot, false, "feed_hide_active");
                            builder = new StringBuilder("RTC_PROMOTE_SECONDARY room=").append(roomId).append(" uid=");
                            builder.append(slot.remoteUid);
                            builder.append(" mode=already_active_paused frame=");
                            builder.append(slot.firstFrameReceived ? 1 : 0);
                            tail = " audio=0";
                        } else {
                            slotLog.invoke(new StringBuilder("RTC_PROMOTE_SECONDARY room=").append(roomId).append(" uid=")
                                    .append(slot.remoteUid).append(" mode=already_active frame=").append(slot.firstFrameReceived ? 1 : 0)
                                    .append(" audio=1").toString());
                            builder = new StringBuilder("RTC_AUDIO_READY room=");
                            builder.append(roomId);
                            builder.append(" uid=");
                            builder.append(slot.remoteUid);
                            tail = " via=already_active";
                        }
                        slotLog.invoke(builder.append(tail).toString());
                    } else {
                        // When switching, the previously active room is hard-muted and
                        // unsubscribed from audio first. Then every other slot that still has
                        // audio or a known uid gets the same, so at most the target room stays
                        // audible.
                        String previous = rtcSlotManager.activeRoomId;
                        if (previous != null && previous.length() != 0 && !Objects.equals(previous, roomId)) {
                            RtcSlotManager.Slot previousSlot = slotsByRoom.get(previous);
                            if (previousSlot != null) {
                                rtcSlotManager.hardMuteAudio(rtcEngineEx, previousSlot, "demote_warm");
                                rtcSlotManager.updateSubscription(rtcEngineEx, previousSlot, false, "demote_warm");
                                slotLog.invoke("RTC_SWITCH_SUB demote_warm room=" + previous + " uid=" + previousSlot.remoteUid);
                            }
                        }
                        for (Map.Entry<String, RtcSlotManager.Slot> entry : slotsByRoom.entrySet()) {
                            String key = entry.getKey();
                            RtcSlotManager.Slot value = entry.getValue();
                            if (!Objects.equals(key, roomId) && !Objects.equals(key, previous) && (value.audioSubscribed || AppUtils.isNonZero(value.remoteUid))) {
                                rtcSlotManager.hardMuteAudio(rtcEngineEx, value, "demote_warm");
                                rtcSlotManager.updateSubscription(rtcEngineEx, value, false, "demote_warm");
                            }
                        }
                        // A slot that has not reported a remote uid falls back to the host uid it
                        // was opened with, so video can be bound before the uid arrives.
                        if (!AppUtils.isNonZero(slot.remoteUid) && AppUtils.isNonZero(slot.hostUid)) {
                            slot.remoteUid = slot.hostUid;
                        }
                        int withAudio;
                        // Audio opens only after the slot's first frame and while the gate allows
                        // remote audio. Until then the slot stays hard-muted, waiting for a frame.
                        if (slot.firstFrameReceived && rtcSlotManager.remoteAudioAllowed) {
                            withAudio = 1;
                        } else {
                            withAudio = 0;
                        }
                        rtcSlotManager.updateSubscription(rtcEngineEx, slot, withAudio != 0, "switch_sub");
                        boolean hasUid = AppUtils.isNonZero(slot.remoteUid);
                        RtcConnection slotConnection = slot.connection;
                        if (hasUid) {
                            try {
                                rtcEngineEx.muteRemoteVideoStreamEx(slot.remoteUid, false, slotConnection);
                            } catch (Throwable unused) {
                            }
                        }
                        if (withAudio != 0) {
                            if (AppUtils.isNonZero(slot.remoteUid)) {
                                try {
                                    rtcEngineEx.muteRemoteAudioStreamEx(slot.remoteUid, false, slotConnection);
                                } catch (Throwable unused) {
                                }
                                rtcSlotManager.setUserVolume(rtcEngineEx, slot, 100, "switch_sub");
                            }
                            try {
                                rtcEngineEx.muteAllRemoteAudioStreamsEx(false, slotConnection);
                            } catch (Throwable unused) {
                            }
                        } else {
                            rtcSlotManager.hardMuteAudio(rtcEngineEx, slot, "switch_sub_wait_frame");
                        }
                        if (AppUtils.isNonZero(slot.remoteUid)) {
                            rtcSlotManager.bindVideoHard(slot, slot.remoteUid);
                        }
                        rtcSlotManager.activeRoomId = roomId;
                        slotLog.invoke(new StringBuilder("RTC_PROMOTE_SECONDARY room=").append(roomId).append(" uid=").append(slot.remoteUid)
                                .append(" mode=switch_sub primaryWas=").append(previous == null ? "" : previous)
                                .append(" frame=").append(slot.firstFrameReceived ? 1 : 0).append(" audio=").append(withAudio).toString());
                        if (withAudio != 0) {
                            slotLog.invoke("RTC_AUDIO_READY room=" + roomId + " uid=" + slot.remoteUid + " via=switch_sub_warm");
                        }
                    }
                    success = true;
                } else {
                    slotLog.invoke("RTC_PROMOTE_FAIL reason=no_canvas room=".concat(roomId));
                }
                promoted.element = success;
                if (promoted.element) {
                    RtcSlotManager.SlotSnapshot snapshotSlot = liveRtcManager.feedManager.snapshotSlot(roomId);
                    if (snapshotSlot != null) {
                        // Drops any pending default-channel surface check and cached binding,
                        // because the primary now renders through the slot's ex connection.
                        liveRtcManager.cancelPendingCheck();
                        liveRtcManager.joinedRoomId = snapshotSlot.roomId;
                        liveRtcManager.joinedChannel = snapshotSlot.channel;
                        liveRtcManager.hostUid = snapshotSlot.hostUid;
                        liveRtcManager.resetPendingUid();
                        liveRtcManager.remoteUid = snapshotSlot.remoteUid;
                        liveRtcManager.setPrimaryTexture(snapshotSlot.canvas);
                        liveRtcManager.feedTexture = snapshotSlot.canvas;
                        liveRtcManager.refreshCover();
                        liveRtcManager.joined = true;
                        liveRtcManager.lostPending = false;
                        liveRtcManager.canvasPending = false;
                        // From here on, connection is non-null, so later gates and binds go
                        // through the Ex calls for this slot.
                        liveRtcManager.connection = snapshotSlot.connection;
                        liveRtcManager.joinPending = false;
                        // Leaving a default channel for another room keeps that channel joined but
                        // silent. A default channel that is already lingering is silenced again,
                        // so the switch does not re-enable it.
                        if (fromDefault != 0) {
                            liveRtcManager.keepDefaultSilence(defaultRemote, "after_ex_promote");
                        } else if (liveRtcManager.defaultLingering) {
                            liveRtcManager.keepDefaultSilence(liveRtcManager.defaultUid, "reaffirm_after_ex_switch");
                        }
                        int videoUid = snapshotSlot.remoteUid;
                        RtcEngine rtcEngine = liveRtcManager.rtcEngine;
                        clearMute:
                        {
                            if (rtcEngine != null) {
                                if (!AppUtils.isNonZero(videoUid)) {
                                    if (!AppUtils.isNonZero(liveRtcManager.defaultUid)) {
                                        break clearMute;
                                    }
                                    videoUid = liveRtcManager.defaultUid;
                                }
                                try {
                                    rtcEngine.muteRemoteVideoStream(videoUid, false);
                                } catch (Throwable unused) {
                                }
                                liveRtcManager.log("RTC_CLEAR_DEFAULT_VIDEO_MUTE uid=" + videoUid + " lingering=" + (liveRtcManager.defaultLingering ? 1 : 0));
                            }
                        }
                        liveRtcManager.feedManager.muteWarmRooms(rtcEngineEx);
                        LiveRtcManager.applyRemoteGate(liveRtcManager, "ex_promote");
                        // A slot that already rendered a frame is reported active at once.
                        // Otherwise a 15 s leave timeout is armed for the current generation, and
                        // a probe is scheduled with the remote uid, else the host uid, else 0.
                        if (snapshotSlot.firstFrame && AppUtils.isNonZero(snapshotSlot.remoteUid)) {
                            liveRtcManager.hostActive = true;
                            liveRtcManager.hostVisible = true;
                            liveRtcManager.firstFrameSeen = true;
                            liveRtcManager.canvasReady = true;
                            Function1<? super Integer, Unit> function1 = liveRtcManager.onHostFirstFrame;
                            if (function1 != null) {
                                function1.invoke(snapshotSlot.remoteUid);
                            }
                        } else {
                            int retryUid = 0;
                            liveRtcManager.hostActive = false;
                            liveRtcManager.hostVisible = false;
                            liveRtcManager.firstFrameSeen = false;
                            // The canvas counts as ready as soon as a uid is known, even before
                            // any frame.
                            liveRtcManager.canvasReady = AppUtils.isNonZero(snapshotSlot.remoteUid);
                            liveRtcManager.cancelLeaveTimeout();
                            int generation = liveRtcManager.joinGeneration.get();
                            LeaveTimeoutTask leaveTimeoutTask = liveRtcManager.leaveTimeout = new LeaveTimeoutTask(generation, liveRtcManager);
                            liveRtcManager.mainHandler.postDelayed(leaveTimeoutTask, 15000L);
                            if (AppUtils.isNonZero(snapshotSlot.remoteUid)) {
                                retryUid = snapshotSlot.remoteUid;
                            } else if (AppUtils.isNonZero(snapshotSlot.hostUid)) {
                                retryUid = snapshotSlot.hostUid;
                            }
                            LiveRtcManager.scheduleRetry(retryUid, liveRtcManager, roomId);
                        }
                    }
                }
                return Unit.INSTANCE;
            }
        }
        runOnMain(new PromoteAction());
        // runOnMain runs the action inline only on the main thread. Called from another thread,
        // the action is posted instead, so this reports what its checks will find.
        if (!Objects.equals(Looper.myLooper(), Looper.getMainLooper())) {
            RtcSlotManager.Slot slot = this.feedManager.slotsByRoom.get(roomId);
            return slot != null && this.feedManager.findCanvas(slot) != null;
        }
        return promoted.element;
    }

    /**
     * Runs under lock so a snapshot never pairs the new generation with the previous join's
     * pendingJoinGen.
     */
    public final int nextJoinGen() {
        int incrementAndGet;
        synchronized (this.lock) {
            incrementAndGet = this.joinGeneration.incrementAndGet();
            this.pendingUid = -1;
            this.pendingJoinGen = -1;
        }
        return incrementAndGet;
    }

    /**
     * Returns true when the host was not already active, visible and bound, so this call made it
     * visible. Clears lostPending so a later loss is reported again.
     */
    public final boolean activateRemoteUid(int i) {
        cancelLeaveTimeout();
        boolean z = this.hostActive && this.hostVisible && !this.canvasPending;
        this.lostPending = false;
        this.canvasPending = false;
        this.hostActive = true;
        this.hostVisible = true;
        this.remoteUid = i;
        bindRemoteVideo(i);
        TextureView textureView = this.primaryTexture;
        if (textureView != null) {
            bindCanvas(textureView, i);
        }
        return !z;
    }

    // Shows the texture and, while a ticket is required, covers it with a blur mask.
    public final void refreshCover() {
        View frameLayout = this.containerLayout;
        if (frameLayout != null) {
            frameLayout.setVisibility(0);
        }
        TextureView textureView = this.primaryTexture;
        if (textureView == null) {
            return;
        }
        textureView.setVisibility(0);
        // From SDK 31 the mask is an effect on the texture itself and overlays are removed; older
        // releases place ImageView overlays instead.
        if (Build.VERSION.SDK_INT >= 31) {
            clearCover();
            TextureEffects.applyMask(textureView, isTicketActive(), false);
        } else if (isTicketActive()) {
            String str = this.joinedRoomId;
            if (this.coverTexture != textureView || !Objects.equals(this.coverRoomId, str)) {
                clearCover();
            }
            ArrayList overlays = this.overlayViews;
            ImageView cover = null;
            ImageView first = (ImageView) (overlays.isEmpty() ? null : overlays.get(0));
            found:
            {
                rebuild:
                {
                    // Existing overlays are reused only when all are still attached and were made
                    // for this texture and room; otherwise they are rebuilt.
                    if (first != null) {
                        for (ImageView overlay : (ArrayList<ImageView>) this.overlayViews) {
                            if (overlay.getParent() == null) {
                                break rebuild;
                            }
                        }
                        if (this.coverTexture == textureView && Objects.equals(this.coverRoomId, this.joinedRoomId)) {
                            cover = first;
                            break found;
                        }
                    }
                }
                clearCover();
                Iterable targets;
                // For the feed texture, every other TextureView under its grandparent is covered
                // too, with the texture itself first in the list.
                if (textureView == this.feedTexture) {
                    ViewParent parent = textureView.getParent();
                    ViewGroup parentGroup;
                    if (parent instanceof ViewGroup) {
                        parentGroup = (ViewGroup) parent;
                    } else {
                        parentGroup = null;
                    }
                    if (parentGroup != null) {
                        ViewParent grandParent = parentGroup.getParent();
                        ViewGroup viewGroup;
                        if (grandParent instanceof ViewGroup) {
                            viewGroup = (ViewGroup) grandParent;
                        } else {
                            viewGroup = null;
                        }
                        if (viewGroup != null) {
                            TextureView[] textureViews = {textureView};
                            ArrayList<TextureView> list = new ArrayList<>(java.util.Arrays.asList(textureViews));
                            int childCount = viewGroup.getChildCount();
                            for (int i = 0; i < childCount; i++) {
                                View childAt = viewGroup.getChildAt(i);
                                TextureView found = findTextureView(childAt);
                                if (found != null && found != textureView && !list.contains(found)) {
                                    list.add(found);
                                }
                            }
                            targets = list;
                        } else {
                            targets = kotlin.collections.CollectionsKt.listOf(textureView);
                        }
                    } else {
                        targets = kotlin.collections.CollectionsKt.listOf(textureView);
                    }
                } else {
                    targets = kotlin.collections.CollectionsKt.listOf(textureView);
                }
                Iterator iterator = targets.iterator();
                while (iterator.hasNext()) {
                    TextureView target = (TextureView) iterator.next();
                    ViewParent parent = target.getParent();
                    ViewGroup viewGroup;
                    if (parent instanceof ViewGroup) {
                        viewGroup = (ViewGroup) parent;
                    } else {
                        viewGroup = null;
                    }
                    if (viewGroup == null) {
                        continue;
                    }
                    ImageView imageView = new ImageView(target.getContext());
                    // Opaque black sits behind the mask image, so nothing shows through when no
                    // mask resource is set.
                    imageView.setBackgroundColor(-16777216);
                    int maskRes = this.blurMaskRes;
                    if (maskRes != 0) {
                        imageView.setImageResource(maskRes);
                    }
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    // Overlays are hidden from accessibility and take no clicks or focus.
                    imageView.setImportantForAccessibility(2);
                    imageView.setClickable(false);
                    imageView.setFocusable(false);
                    // Inserted right after its target so it draws on top. A target not found among
                    // the children puts the overlay last.
                    int indexOfChild = viewGroup.indexOfChild(target);
                    if (indexOfChild >= 0) {
                        indexOfChild++;
                    } else {
                        indexOfChild = viewGroup.getChildCount();
                    }
                    viewGroup.addView(imageView, indexOfChild, new FrameLayout.LayoutParams(-1, -1));
                    this.overlayViews.add(imageView);
                }
                // The texture and room are remembered only when at least one overlay was added;
                // with none, the next call rebuilds again.
                if (!this.overlayViews.isEmpty()) {
                    this.coverTexture = textureView;
                    this.coverRoomId = this.joinedRoomId;
                    cover = (ImageView) this.overlayViews.get(0);
                }
            }
            if (cover != null) {
                for (ImageView overlay : (ArrayList<ImageView>) this.overlayViews) {
                    overlay.setVisibility(0);
                }
            }
        } else {
            clearCover();
        }
    }

    /**
     * There are two modes. When a feedTexture is supplied from outside, that view is adopted and
     * bound, unless z is false and it was already the bound primary. Otherwise a TextureView owned
     * by containerLayout is used, reused when possible and recreated when z forces it.
     */
    public final void setupRemoteVideo(final int i, boolean z) {
        TextureView textureView = this.feedTexture;
        if (textureView != null) {
            int wasPrimary = this.primaryTexture == textureView ? 1 : 0;
            setPrimaryTexture(textureView);
            this.remoteUid = i;
            refreshCover();
            if (!z && this.canvasReady && wasPrimary != 0) {
                return;
            }
            bindCanvas(textureView, i);
            textureView.post(new RedrawTask(this, 5, textureView));
            return;
        }
        if (this.rtcEngine == null) {
            return;
        }
        FrameLayout frameLayout = this.containerLayout;
        if (frameLayout == null) {
            return;
        }
        if (!z && isCanvasReady(i, frameLayout)) {
            refreshCover();
            return;
        }
        if (!z && reuseCanvas(i, frameLayout)) {
            return;
        }
        this.canvasReady = false;
        removePreDraw();
        this.remoteUid = i;
        resetCanvas();
        // Recreating empties the container, so any previous texture and overlays in it are
        // removed.
        frameLayout.removeAllViews();
        final TextureView textureView2 = new TextureView(frameLayout.getContext());
        setPrimaryTexture(textureView2);
        frameLayout.addView(textureView2, new FrameLayout.LayoutParams(-1, -1));
        textureView2.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                LiveRtcManager liveRtcManager = LiveRtcManager.this;
                // A later setup for another uid wins; a surface arriving for an older uid binds
                // nothing.
                if (liveRtcManager.remoteUid != i) {
                    return;
                }
                liveRtcManager.bindCanvas(textureView2, i);
                String roomId = LiveRtcManager.this.joinedRoomId;
                LiveRtcManager.this.log("RTC_CANVAS_BIND room=" + (roomId == null ? "" : roomId) + " size=" + width + 'x' + height);
            }

            @Override
            public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                LiveRtcManager liveRtcManager = LiveRtcManager.this;
                liveRtcManager.canvasPending = true;
                liveRtcManager.canvasReady = false;
                // Returning true lets TextureView release the SurfaceTexture. The canvas then
                // counts as pending until a new surface is bound.
                return true;
            }

            @Override
            public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public final void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        if (textureView2.isAvailable() && textureView2.getWidth() > 0 && textureView2.getHeight() > 0) {
            bindCanvas(textureView2, i);
        } else {
            requestLayouts();
            waitForLayout(textureView2, i);
        }
        refreshCover();
        String str = "setupRemoteVideo uid=" + i + " force=" + z;
        if (AppConfig.debug) {
            Log.i("LiveSDK.RTC", str);
        }
    }

    public final void cancelLeaveTimeout() {
        LeaveTimeoutTask leaveTimeoutTask = this.leaveTimeout;
        if (leaveTimeoutTask != null) {
            this.mainHandler.removeCallbacks(leaveTimeoutTask);
        }
        this.leaveTimeout = null;
    }

    public final void removePreDraw() {
        View root = this.rootView;
        if (root == null) {
            root = this.containerLayout;
        }
        PreDrawBinder preDrawBinder = this.preDrawListener;
        if (root != null && preDrawBinder != null) {
            root.getViewTreeObserver().removeOnPreDrawListener(preDrawBinder);
        }
        this.preDrawListener = null;
    }

    /**
     * Clears the marker only if it still belongs to generation i, so a newer join keeps its own.
     */
    public final void clearPendingUid(int i) {
        synchronized (this.lock) {
            if (this.pendingJoinGen == i) {
                this.pendingJoinGen = -1;
            }
        }
    }

    public final void clearCover() {
        ArrayList arrayList = this.overlayViews;
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            ImageView imageView = (ImageView) it.next();
            imageView.setImageDrawable(null);
            ViewParent parent = imageView.getParent();
            ViewGroup viewGroup = parent instanceof ViewGroup ? (ViewGroup) parent : null;
            if (viewGroup != null) {
                viewGroup.removeView(imageView);
            }
        }
        arrayList.clear();
        this.coverTexture = null;
        this.coverRoomId = null;
    }

    public final void resetCanvas() {
        if (Build.VERSION.SDK_INT >= 31) {
            TextureView textureView = this.primaryTexture;
            if (textureView != null) {
                TextureEffects.applyMask(textureView, false, false);
            }
        }
        clearCover();
        TextureView textureView2 = this.primaryTexture;
        if (textureView2 != null) {
            textureView2.setVisibility(0);
        }
    }

    /**
     * Ignored unless the uid and view are still the primary, so late binds for a replaced view or
     * uid do nothing.
     */
    public final void bindCanvas(TextureView textureView, int i) {
        RtcEngine rtcEngine = this.rtcEngine;
        if (rtcEngine == null) {
            return;
        }
        if (this.remoteUid == i && this.primaryTexture == textureView) {
            refreshCover();
            RtcConnection rtcConnection = this.connection;
            RtcEngineEx rtcEngineEx = getRtcEngineEx();
            if (rtcConnection != null && rtcEngineEx != null) {
                String str = this.joinedRoomId;
                // The slot manager's canvas for the joined room is preferred; setupRemoteVideoEx
                // is used only when that rebinds nothing.
                if (str == null || !this.feedManager.rebindCanvas(str, textureView, false)) {
                    rtcEngineEx.setupRemoteVideoEx(new VideoCanvas(textureView, 1, i), rtcConnection);
                }
            } else {
                String str = this.joinedRoomId;
                if (str != null) {
                    SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
                    CanvasBindingCache canvasBindingCache = this.surfaceGate;
                    CanvasBindingCache.Binding binding = canvasBindingCache.cachedBinding;
                    int generation = this.joinGeneration.get();
                    Long timestamp;
                    // A timestamp read that throws is treated as no timestamp.
                    if (surfaceTexture != null) {
                        try {
                            timestamp = surfaceTexture.getTimestamp();
                        } catch (Throwable unused) {
                            timestamp = null;
                        }
                    } else {
                        timestamp = null;
                    }
                    // The binding is keyed by generation, room, uid, view, surface and the surface
                    // timestamp. A different binding cancels the old check, and an unready one
                    // starts a single SurfaceFrameChecker.
                    CanvasBindingCache.Binding binding2 = canvasBindingCache.obtainBinding(generation, str, i, textureView, surfaceTexture, timestamp);
                    if (binding != binding2) {
                        Runnable runnable = this.pendingCanvasCheck;
                        if (runnable != null) {
                            this.mainHandler.removeCallbacks(runnable);
                        }
                        this.pendingCanvasCheck = null;
                    }
                    if (!binding2.ready && this.pendingCanvasCheck == null) {
                        SurfaceFrameChecker surfaceFrameChecker = new SurfaceFrameChecker(this, textureView, i, str, binding2);
                        this.pendingCanvasCheck = surfaceFrameChecker;
                        this.mainHandler.post(surfaceFrameChecker);
                    }
                }
                rtcEngine.setupRemoteVideo(new VideoCanvas(textureView, 1, i));
            }
            onCanvasBound(i, textureView);
        }
    }

    /**
     * Marks the canvas bound. onRemoteVideoReady fires only for a non-zero uid that isRenderReady
     * accepts. On the default channel, that needs the surface check to have marked the binding
     * ready.
     */
    public final void onCanvasBound(int i, TextureView textureView) {
        refreshCover();
        this.canvasPending = false;
        this.canvasReady = true;
        textureView.getWidth();
        textureView.getHeight();
        textureView.isAvailable();
        String str = this.joinedRoomId;
        log("RTC_CANVAS_BIND path=primary room=" + (str == null ? "" : str) + " uidMatch=" + (i == this.hostUid ? 1 : 0) + " view=" + System.identityHashCode(textureView) + " size=" + textureView.getWidth() + 'x' + textureView.getHeight() + " ex=" + (this.connection != null ? 1 : 0));
        textureView.post(new RedrawTask(this, 5, textureView));
        if (AppUtils.isNonZero(i) && isRenderReady()) {
            Function1<? super Integer, Unit> function1 = this.onRemoteVideoReady;
            if (function1 != null) {
                function1.invoke(i);
            }
        }
    }

    /**
     * Detaches the current uid's canvas with a null view, then clears the mask and the container.
     * remoteUid is left unchanged; callers zero it.
     */
    public final void resetRemoteVideo() {
        cancelPendingCheck();
        int i = this.remoteUid;
        if (AppUtils.isNonZero(i)) {
            try {
                RtcConnection rtcConnection = this.connection;
                RtcEngineEx rtcEngineEx = getRtcEngineEx();
                if (rtcConnection != null && rtcEngineEx != null) {
                    rtcEngineEx.setupRemoteVideoEx(new VideoCanvas(null, 1, i), rtcConnection);
                } else {
                    RtcEngine rtcEngine = this.rtcEngine;
                    if (rtcEngine != null) {
                        rtcEngine.setupRemoteVideo(new VideoCanvas(null, 1, i));
                    }
                }
            } catch (Throwable unused) {
            }
        }
        resetCanvas();
        this.canvasReady = false;
        removePreDraw();
        setPrimaryTexture(null);
        this.canvasPending = true;
        FrameLayout frameLayout = this.containerLayout;
        if (frameLayout != null) {
            frameLayout.removeAllViews();
        }
    }

    /**
     * Returns null when there is no engine or it is not an RtcEngineEx; the second case is logged
     * on every call.
     */
    public final RtcEngineEx getRtcEngineEx() {
        RtcEngine rtcEngine = this.rtcEngine;
        RtcEngineEx rtcEngineEx;
        if (rtcEngine instanceof RtcEngineEx) {
            rtcEngineEx = (RtcEngineEx) rtcEngine;
        } else {
            rtcEngineEx = null;
        }
        if (rtcEngineEx == null && rtcEngine != null) {
            StringBuilder sb = new StringBuilder("RTC_ENGINE_EX_NULL type=");
            RtcEngine rtcEngine2 = this.rtcEngine;
            log(sb.append(rtcEngine2 != null ? rtcEngine2.getClass().getSimpleName() : null).toString());
        }
        return rtcEngineEx;
    }

    /**
     * With a feed texture, binding is forced while the canvas is pending. With the container, a
     * ready or reusable canvas is kept.
     */
    public final void bindRemoteVideo(int i) {
        boolean z;
        if (this.feedTexture != null) {
            z = this.canvasPending;
        } else {
            FrameLayout frameLayout = this.containerLayout;
            if (frameLayout == null) {
                return;
            }
            if (isCanvasReady(i, frameLayout)) {
                refreshCover();
                return;
            }
            if (reuseCanvas(i, frameLayout)) {
                return;
            }
            z = false;
        }
        setupRemoteVideo(i, z);
    }

    /**
     * The generation is checked on entry and again under lock right before joining; a newer join
     * in between drops this one. A missing engine returns without reporting a failure.
     */
    public final void executeJoinChannel(PendingAudienceJoin pendingAudienceJoin) {
        if (pendingAudienceJoin.generation != this.joinGeneration.get()) {
            this.joinGeneration.get();
            return;
        }
        try {
            RtcEngine rtcEngine = this.rtcEngine;
            if (rtcEngine == null) {
                return;
            }
            rtcEngine.enableVideo();
            rtcEngine.enableAudio();
            int proceed = 1;
            // Joins as an audience member with local audio and video muted and nothing published.
            rtcEngine.muteLocalAudioStream(true);
            rtcEngine.muteLocalVideoStream(true);
            ChannelMediaOptions channelMediaOptions = new ChannelMediaOptions();
            channelMediaOptions.channelProfile = 1;
            channelMediaOptions.clientRoleType = 2;
            String str = this.ticketRoomId;
            // Same ticket rule as applyRemoteGate: audio auto-subscribe is off when the ticket
            // room is the one being joined or no room is joined.
            channelMediaOptions.autoSubscribeAudio = !(str != null && (this.joinedRoomId == null || Objects.equals(this.joinedRoomId, str)));
            channelMediaOptions.autoSubscribeVideo = Boolean.TRUE;
            channelMediaOptions.publishMicrophoneTrack = channelMediaOptions.publishCameraTrack = Boolean.FALSE;
            channelMediaOptions.audienceLatencyLevel = 1;
            int generation = pendingAudienceJoin.generation;
            synchronized (this.lock) {
                if (this.joinGeneration.get() != generation) {
                    proceed = 0;
                } else {
                    this.pendingUid = -1;
                    // Marks this generation's joinChannel as in flight, with pendingUid reset to
                    // -1.
                    this.pendingJoinGen = generation;
                }
            }
            if (proceed == 0) {
                return;
            }
            int joinChannel = rtcEngine.joinChannel(pendingAudienceJoin.token, pendingAudienceJoin.channel, pendingAudienceJoin.uid, channelMediaOptions);
            String str2 = "joinChannel code=" + joinChannel + " room=" + pendingAudienceJoin.roomId + " channel=" + pendingAudienceJoin.channel + " uid=" + pendingAudienceJoin.uid
                    + " hostUid=" + pendingAudienceJoin.hostUid;
            if (AppConfig.debug) {
                Log.i("LiveSDK.RTC", str2);
            }
            // On a non-zero code, the marker is cleared and the failure reported, then everything
            // is torn down through leaveChannel.
            if (joinChannel != 0) {
                clearPendingUid(pendingAudienceJoin.generation);
                Function1<? super String, Unit> function1 = this.onJoinFailed;
                if (function1 != null) {
                    function1.invoke("joinChannel failed code=" + joinChannel);
                }
                leaveChannel();
            }
        } catch (Throwable th) {
            clearPendingUid(pendingAudienceJoin.generation);
            if (AppConfig.debug) {
                Log.e("LiveSDK.RTC", "executeJoinChannel failed", th);
            } else {
                Log.e("LiveSDK.RTC", "executeJoinChannel failed");
            }
            Function1<? super String, Unit> function12 = this.onJoinFailed;
            if (function12 != null) {
                String message = th.getMessage();
                function12.invoke(message == null ? "rtc join failed" : message);
            }
            leaveChannel();
        }
    }

    // Most recently added feed room other than the active one.
    public final String pickOtherRoom() {
        RtcSlotManager rtcSlotManager = this.feedManager;
        String str = rtcSlotManager.activeRoomId;
        Set<String> keys = rtcSlotManager.slotsByRoom.keySet();
        List list = kotlin.collections.CollectionsKt.toList(keys);
        Iterator iterator = kotlin.collections.CollectionsKt.asReversed(list).iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            if (!Objects.equals((String) next, str)) {
                return (String) next;
            }
        }
        return null;
    }

    /**
     * Ticket masking applies only to the joined room, from either mask source.
     */
    public final boolean isTicketActive() {
        TicketState ticketState = this.ticketState;
        String str = this.joinedRoomId;
        String ticketRoom = ticketState.room;
        return ticketRoom != null && Objects.equals(ticketRoom, str) && (ticketState.ticketMasked || ticketState.videoMasked);
    }

    /**
     * A view is the owner only after the room's first frame, and only when the slot's canvas is
     * exactly this view.
     */
    public final boolean isViewOwner(String roomId, TextureView textureView) {
        RtcSlotManager rtcSlotManager = this.feedManager;
        RtcSlotManager.Slot slot = rtcSlotManager.slotsByRoom.get(roomId);
        return slot != null && rtcSlotManager.hasFirstFrame(roomId) && rtcSlotManager.findCanvas(slot) == textureView;
    }

    /**
     * Immutable join request tagged with the generation that created it; equality compares every
     * field.
     */
    public static final class PendingAudienceJoin {
        public final int generation;
        public final String roomId;
        public final String channel;
        public final String token;
        public final String appId;
        public final int uid;
        public final int hostUid;

        public PendingAudienceJoin(int i, String roomId, String channel, String token, String appId, int i2, int i3) {
            this.generation = i;
            this.roomId = roomId;
            this.channel = channel;
            this.token = token;
            this.appId = appId;
            this.uid = i2;
            this.hostUid = i3;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof PendingAudienceJoin)) {
                return false;
            }
            PendingAudienceJoin other = (PendingAudienceJoin) o;
            if (this.generation != other.generation) {
                return false;
            }
            if (!Objects.equals(this.roomId, other.roomId)) {
                return false;
            }
            if (!Objects.equals(this.channel, other.channel)) {
                return false;
            }
            if (!Objects.equals(this.token, other.token)) {
                return false;
            }
            if (!Objects.equals(this.appId, other.appId)) {
                return false;
            }
            if (this.uid != other.uid) {
                return false;
            }
            return this.hostUid == other.hostUid;
        }

        @Override
        public final int hashCode() {
            int result = this.generation * 31;
            result = (result + this.roomId.hashCode()) * 31;
            result = (result + this.channel.hashCode()) * 31;
            result = (result + this.token.hashCode()) * 31;
            return ((result + this.appId.hashCode()) * 31 + this.uid) * 31 + this.hostUid;
        }

        @Override
        public final String toString() {
            return new StringBuilder("PendingAudienceJoin(gen=").append(this.generation).append(", roomId=")
                    .append(this.roomId).append(", channel=").append(this.channel).append(", token=").append(this.token).append(", appId=").append(this.appId)
                    .append(", uid=").append(this.uid).append(", hostUid=").append(this.hostUid).append(')').toString();
        }
    }
}
