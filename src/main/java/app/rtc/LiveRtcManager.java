/*
 * Manages one RTC engine that watches a live host as an audience member, either on the engine's
 * default channel or through a pooled ex connection kept in feedManager. Joins are counted by
 * generation: scheduleJoin bumps joinGeneration and queues an AudienceJoinTask, and later steps
 * such as executeJoinChannel, runPendingJoin and snapshot-guarded callbacks compare generations to
 * drop stale work. Host flags (joined, hostActive, hostVisible, canvasPending, canvasReady,
 * firstFrameSeen) are set by the join, promote, first-frame and loss paths and read by
 * isRenderReady. View binding, blur covers and remote mute gating go through runOnMain or
 * mainHandler to the main thread.
 */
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

public final class LiveRtcManager {
    /**
     * Set false by leaveChannel and AudienceJoinTask and true by promoteRoom. It is volatile
     * because callers such as joinOrUpgrade may read it off the main thread.
     */
    public volatile boolean joined;
    public boolean hostActive;
    /**
     * While true, onHostStreamLost ignores further losses, so one loss is reported once until
     * activateRemoteUid clears it.
     */
    public boolean lostPending;
    public boolean firstFrameSeen;
    public boolean hostVisible;
    /**
     * True whenever the bound canvas has been dropped or its surface destroyed; cleared by
     * onCanvasBound and activateRemoteUid. isRenderReady and isCanvasReady both require it false.
     */
    public boolean canvasPending;
    public boolean canvasReady;
    /**
     * The SurfaceFrameChecker posted by bindCanvas for an unready binding. At most one is kept; a
     * new binding or cancelPendingCheck removes it from the handler.
     */
    public Runnable pendingCanvasCheck;
    public PreDrawBinder preDrawListener;
    public LeaveTimeoutTask leaveTimeout;
    /**
     * A join stored while the default channel is being left; runPendingJoin consumes it once.
     */
    public PendingAudienceJoin pendingJoin;
    public boolean joinPending;
    /**
     * Set by keepDefaultSilence: the default channel stays joined with subscriptions off while an
     * ex room is primary. A later join must leave it first.
     */
    public boolean defaultLingering;
    /**
     * Default-channel remote uid whose view keepDefaultSilence detached; a uid of 0 passed there
     * keeps the earlier value.
     */
    public int defaultUid;
    public boolean feedPaused;
    public boolean inBackground;
    public boolean h5Muted;
    /**
     * applyRemoteGate mutes remote audio while this room is set and equals the joined room, or
     * while no room is joined.
     */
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
    /**
     * Non-null while the primary is a promoted pooled slot's ex connection; null means the primary
     * is the default channel.
     */
    public RtcConnection connection;
    public int connectionState;
    public Function2<? super String, ? super Integer, Unit> onRoomEvent;
    public Function2<? super String, ? super Integer, Unit> onRoomStatus;
    public Function2<? super String, ? super Boolean, Unit> onRoomFlag;
    /**
     * The latest retry probe and its counter; scheduleRetry removes the previous probe and bumps
     * the counter on every call.
     */
    public PromoteProbeTask pendingRetry;
    public int retryGeneration;
    public ViewGroup rootView;
    public FrameLayout containerLayout;
    public TextureView primaryTexture;
    /**
     * The texture and room the overlays in overlayViews were built for; refreshCover rebuilds the
     * overlays when either differs.
     */
    public TextureView coverTexture;
    public String coverRoomId;
    public RtcEngine rtcEngine;
    public volatile String joinedRoomId;
    public volatile String joinedChannel;
    public volatile int hostUid;
    /**
     * Uid currently bound to primaryTexture; 0 means none.
     */
    public int remoteUid;
    // Local uid of the default-channel join (JoinSuccessTask).
    public int localUid;
    public final Context appContext;
    public final int blurMaskRes;
    public final Handler mainHandler;
    /**
     * Join generation counter. nextJoinGen increments it under lock, and every queued or stored
     * join carries the value it was issued with.
     */
    public final AtomicInteger joinGeneration;
    // Keep the engine when playback stops (LiveSDK sets it from feedPagerEngineReuse).
    public boolean started;
    public final RtcSlotManager feedManager;
    public final TicketState ticketState;
    public final ArrayList overlayViews;
    /**
     * Guards the generation bump together with pendingUid and pendingJoinGen, so snapshot reads a
     * consistent triple.
     */
    public final Object lock;
    /**
     * -1 means no value. nextJoinGen, resetPendingUid and executeJoinChannel reset it.
     */
    public volatile int pendingUid;
    /**
     * Generation of the join whose joinChannel call is in flight, or -1; clearPendingUid clears it
     * only for its own generation.
     */
    public volatile int pendingJoinGen;
    /**
     * Caches the last canvas binding for the default channel; isRenderReady requires that cached
     * binding to be ready and to match.
     */
    public final CanvasBindingCache surfaceGate;
    public final EngineEventHandler engineEventHandler;

    /**
     * The handler is bound to the main looper, so every posted task runs on the main thread.
     * started begins true, and both pending markers begin at -1.
     */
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
        this.engineEventHandler = new EngineEventHandler(this);
    }

    // Mutes remote audio/video on the primary connection and the pooled feed rooms depending on app state.
    public static final void applyRemoteGate(LiveRtcManager liveRtcManager, String reason) {
        String ticketRoom = liveRtcManager.ticketRoomId;
        int ticketAudio;
        // ticketAudio is 1 when a ticket room is set and either no room is joined or it equals the
        // joined room. For example ticketRoomId="a" with joinedRoomId="b" gives 0, and with
        // joinedRoomId null gives 1. The app-access check below works the same way.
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
        // Audio is muted by background, feed pause, H5 mute, ticket or app access; video only by
        // background or H5 mute, so a ticket or paused feed keeps video running.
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
        // Stored so that feed slot code such as promoteRoom decides later whether a slot may get
        // audio.
        liveRtcManager.feedManager.remoteAudioAllowed = muteAudio == 0;
        RtcConnection rtcConnection = liveRtcManager.connection;
        RtcEngineEx rtcEngineEx = liveRtcManager.getRtcEngineEx();
        RtcEngine rtcEngine = liveRtcManager.rtcEngine;
        // Engine-wide mutes apply only while joined. With an ex connection they target that
        // connection; otherwise they target the default channel. Errors are logged, and the
        // pooled-room step below still runs.
        if (rtcEngine != null && liveRtcManager.joined) {
            try {
                if (rtcConnection != null && rtcEngineEx != null) {
                    rtcEngineEx.muteAllRemoteAudioStreamsEx(muteAudio != 0, rtcConnection);
                    rtcEngineEx.muteAllRemoteVideoStreamsEx(muteVideo != 0, rtcConnection);
                } else {
                    rtcEngine.muteAllRemoteAudioStreams(muteAudio != 0);
                    rtcEngine.muteAllRemoteVideoStreams(muteVideo != 0);
                }
            } catch (Throwable error) {
                String message = "applyRemoteGate failed reason=".concat(reason);
                if (AppConfig.debug) {
                    Log.e("LiveSDK.RTC", message, error);
                } else {
                    Log.e("LiveSDK.RTC", message);
                }
            }
        }
        gate:
        {
            // When muting, every pooled slot is hard-muted and unsubscribed. The default channel's
            // audio subscription is also turned off when it is the joined, non-lingering primary.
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
                // When unmuting, only the active slot that is JOINED with a first frame gets audio
                // back at volume 100; breaking out of gate then skips the default-channel restore.
                // Otherwise the default channel's audio subscription is re-enabled under the same
                // primary check as above.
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
        liveRtcManager.log("RTC_REMOTE_GATE reason=" + reason + " audio=" + muteAudio + " video=" + muteVideo + " bg=" + (liveRtcManager.inBackground ? 1 : 0) + " feedPaused=" + (liveRtcManager.feedPaused ? 1 : 0) + " h5=" + (liveRtcManager.h5Muted ? 1 : 0) + " ticketAudio=" + ticketAudio + " appAccessAudio=" + appAccessAudio + " ex=" + (rtcConnection != null ? 1 : 0));
    }

    /**
     * Taken under lock so the generation always matches the pending uid pair that nextJoinGen and
     * executeJoinChannel write together.
     */
    public static final RtcCallbackSession snapshot(LiveRtcManager manager) {
        RtcCallbackSession rtcCallbackSession;
        synchronized (manager.lock) {
            rtcCallbackSession = new RtcCallbackSession(manager.joinGeneration.get(), manager.joinedRoomId, manager.joinedChannel, manager.hostUid, manager.pendingUid, manager.pendingJoinGen);
        }
        return rtcCallbackSession;
    }

    /**
     * Creates the engine only when none exists, so a later call with a different appId keeps the
     * first engine. It uses the application context and engineEventHandler. Exceptions from
     * RtcEngine.create reach the caller, and only the appId length is logged.
     */
    public static final void createEngine(LiveRtcManager manager, String appId) throws Exception {
        if (manager.rtcEngine == null) {
            RtcEngineConfig config = new RtcEngineConfig();
            config.mContext = manager.appContext.getApplicationContext();
            config.mAppId = appId;
            config.mEventHandler = manager.engineEventHandler;
            manager.rtcEngine = RtcEngine.create(config);
            String message = "RtcEngine created appIdLen=" + appId.length();
            if (AppConfig.debug) {
                Log.i("LiveSDK.RTC", message);
            }
        }
    }

    /**
     * Consumes pendingJoin once; a join whose generation is no longer current is dropped with a
     * debug warning instead of joining.
     */
    public static final void runPendingJoin(LiveRtcManager manager) {
        PendingAudienceJoin pendingAudienceJoin = manager.pendingJoin;
        if (pendingAudienceJoin != null) {
            int generation = pendingAudienceJoin.generation;
            manager.pendingJoin = null;
            if (generation != manager.joinGeneration.get()) {
                String message = "drop pending join gen=" + pendingAudienceJoin.generation + " current=" + manager.joinGeneration.get() + " room=" + pendingAudienceJoin.roomId;
                if (AppConfig.debug) {
                    Log.w("LiveSDK.RTC", message);
                }
            } else {
                manager.executeJoinChannel(pendingAudienceJoin);
            }
        }
    }

    /**
     * activateRemoteUid runs on every first frame to rebind the view. onHostFirstFrame fires only
     * when firstFrameSeen was false, and the join, leave and loss paths reset that flag.
     */
    public static final void handleHostFirstFrame(int uid, LiveRtcManager manager) {
        boolean alreadySeen = manager.firstFrameSeen;
        manager.activateRemoteUid(uid);
        manager.firstFrameSeen = true;
        if (!alreadySeen) {
            String message = "host stream active uid=" + uid + " via=firstFrame";
            if (AppConfig.debug) {
                Log.i("LiveSDK.RTC", message);
            }
            Function1<? super Integer, Unit> function1 = manager.onHostFirstFrame;
            if (function1 != null) {
                function1.invoke(uid);
            }
        }
    }

    /**
     * Each call bumps retryGeneration, removes the previous probe, and posts a new
     * PromoteProbeTask with a fresh attempt counter after 80 ms.
     */
    public static final void scheduleRetry(int uid, LiveRtcManager manager, String roomId) {
        int generation = ++manager.retryGeneration;
        PromoteProbeTask previous = manager.pendingRetry;
        Handler handler = manager.mainHandler;
        if (previous != null) {
            handler.removeCallbacks(previous);
        }
        Ref.IntRef attempts = new Ref.IntRef();
        handler.postDelayed(manager.pendingRetry = new PromoteProbeTask(generation, manager, roomId, attempts, uid), 80L);
    }

    /**
     * Depth-first search that returns the view itself if it is a TextureView, else the first match
     * among descendants in child order, else null.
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
     * True only when the primary texture is bound for this uid, sits directly in frameLayout and
     * has a non-zero size; for example a 0x0 texture before layout returns false.
     */
    public final boolean isCanvasReady(int uid, FrameLayout frameLayout) {
        TextureView textureView = this.primaryTexture;
        if (textureView == null) {
            return false;
        }
        return this.canvasReady && !this.canvasPending && this.remoteUid == uid && textureView.getParent() == frameLayout && textureView.getWidth() > 0 && textureView.getHeight() > 0;
    }

    public final boolean isRoomRendering(String roomId) {
        return Objects.equals(this.joinedRoomId, roomId) && isRenderReady();
    }

    /**
     * Needs joined, an active and visible host, a primary texture and a joined room with no
     * pending canvas. On the default channel it also needs a ready cached binding for the current
     * generation, room and texture, whose surfaceMode equals remoteUid and whose SurfaceTexture is
     * the texture's current non-null one. An ex connection skips that binding check.
     */
    public final boolean isRenderReady() {
        if (this.joined && this.hostActive && this.hostVisible) {
            TextureView textureView = this.primaryTexture;
            if (textureView != null && !this.canvasPending) {
                String roomId = this.joinedRoomId;
                if (roomId != null) {
                    if (this.connection == null) {
                        CanvasBindingCache canvasBindingCache = this.surfaceGate;
                        int generation = this.joinGeneration.get();
                        int uid = this.remoteUid;
                        SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
                        CanvasBindingCache.Binding binding = canvasBindingCache.cachedBinding;
                        if (binding == null || !binding.ready || binding.generation != generation || !Objects.equals(binding.roomId, roomId) || binding.surfaceMode != uid || binding.canvas != textureView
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

    /**
     * Clears both markers under lock, so a snapshot never sees one cleared and the other stale.
     */
    public final void resetPendingUid() {
        synchronized (this.lock) {
            this.pendingUid = -1;
            this.pendingJoinGen = -1;
        }
    }

    public final boolean isRoomJoined(String roomId) {
        return this.feedManager.isRoomJoined(roomId);
    }

    /**
     * True only for a pooled slot in JOINING or JOINED; a missing slot gives false.
     */
    public final boolean isRoomActive(String roomId) {
        RtcSlotManager.Slot slot = this.feedManager.slotsByRoom.get(roomId);
        boolean active = false;
        if (slot != null) {
            RoomState state = slot.state;
            if (state != null && (state == RoomState.JOINING || state == RoomState.JOINED)) {
                active = true;
            }
        }
        return active;
    }

    public final boolean isPrimaryConnected(String roomId) {
        return this.connection != null && Objects.equals(this.joinedRoomId, roomId) && this.feedManager.isRoomJoined(roomId);
    }

    // True while the room is still joining or joined without a first video frame.
    public final boolean isRoomLoading(String roomId) {
        // The active room reads its slot's own firstFrameReceived, while other rooms ask
        // feedManager.hasFirstFrame; a missing slot or another state is not loading.
        RtcSlotManager rtcSlotManager = this.feedManager;
        RtcSlotManager.Slot slot = rtcSlotManager.slotsByRoom.get(roomId);
        boolean loading = false;
        if (slot != null) {
            RoomState state = slot.state;
            if (state == RoomState.JOINING) {
                loading = true;
            } else if (state == RoomState.JOINED) {
                loading = !(Objects.equals(roomId, rtcSlotManager.activeRoomId) ? slot.firstFrameReceived : rtcSlotManager.hasFirstFrame(roomId));
            }
        }
        return loading;
    }

    public final boolean isJoined() {
        return this.joined;
    }

    /**
     * Always a full scheduled join, bumping the generation, with no token renewal.
     */
    public final void joinRoom(String roomId, String channel, String token, String appId, int uid, int hostUid) {
        scheduleJoin(roomId, channel, token, appId, uid, hostUid);
    }

    /**
     * Returns true when the current session is kept, by renewing the token or retaining it, and
     * false when a full join was scheduled. It must run on the main thread; from another thread it
     * schedules a join and returns false.
     */
    public final boolean joinOrUpgrade(String roomId, String channel, String token, String appId, int uid, int hostUid) {
        if (!Objects.equals(Looper.myLooper(), Looper.getMainLooper())) {
            if (AppConfig.debug) {
                Log.w("LiveSDK.RTC", "joinOrUpgrade called off main \u2014 scheduling fallback join");
            }
            joinRoom(roomId, channel, token, appId, uid, hostUid);
            return false;
        }
        String current;
        StringBuilder builder;
        // An ex connection already showing this channel and room renews through renewTokenEx, or
        // with a blank token is just kept and logged.
        if (this.connection != null && this.joined && (current = this.joinedChannel) != null && !StringsKt.isBlank(current)
                && Objects.equals(this.joinedChannel, channel) && Objects.equals(this.joinedRoomId, roomId)
                && (isRenderReady() || this.hostActive && this.hostVisible && AppUtils.isNonZero(this.remoteUid))) {
            if (!StringsKt.isBlank(token)) {
                return renewTokenEx(roomId, channel, token, appId, uid, hostUid);
            }
            builder = new StringBuilder("RTC_UPGRADE_EX_RETAIN room=");
        } else {
            // Not on an ex connection for this channel and room: a joined default channel for the
            // same channel and room with a non-blank token renews in place. For example
            // connection=null, joined=true, same channel and room, token "t" calls renewToken.
            // Anything else schedules a full join.
            if (this.connection == null || !this.joined || (current = this.joinedChannel) == null || StringsKt.isBlank(current)
                    || !Objects.equals(this.joinedChannel, channel) || !Objects.equals(this.joinedRoomId, roomId)) {
                if (this.connection == null && this.joined && this.rtcEngine != null) {
                    String defaultChannel = this.joinedChannel;
                    if (defaultChannel != null && !StringsKt.isBlank(defaultChannel) && Objects.equals(this.joinedChannel, channel) && Objects.equals(this.joinedRoomId, roomId)
                            && !StringsKt.isBlank(token) && this.hostActive && AppUtils.isNonZero(this.remoteUid)) {
                        return renewToken(roomId, channel, token, appId, uid, hostUid);
                    }
                }
                if (this.connection == null && this.joined && this.rtcEngine != null) {
                    String defaultChannel = this.joinedChannel;
                    if (defaultChannel != null && !StringsKt.isBlank(defaultChannel) && Objects.equals(this.joinedChannel, channel) && Objects.equals(this.joinedRoomId, roomId)
                            && !StringsKt.isBlank(token)) {
                        return renewToken(roomId, channel, token, appId, uid, hostUid);
                    }
                }
                if (this.joined) {
                    Objects.equals(this.joinedChannel, channel);
                }
                scheduleJoin(roomId, channel, token, appId, uid, hostUid);
                return false;
            }
            // The ex connection matches this channel and room but is not rendering yet; the token
            // is still renewed, or kept when blank.
            if (!StringsKt.isBlank(token)) {
                return renewTokenEx(roomId, channel, token, appId, uid, hostUid);
            }
            builder = new StringBuilder("RTC_UPGRADE_EX_RETAIN room=");
        }
        log(builder.append(roomId).append(" ch=").append(channel).toString());
        return true;
    }

    /**
     * Full teardown. resetRemoteVideo runs while connection is still set, so the remote view is
     * detached on the right connection. Pooled rooms are left before the default channel, errors
     * from the default leave are ignored, and room, channel, host and lingering state are cleared
     * last.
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
     * The leave timeout is cancelled even for a repeated loss. Only the first loss after
     * activation is reported, because lostPending stays true until activateRemoteUid clears it.
     */
    public final void onHostStreamLost(String reason) {
        cancelLeaveTimeout();
        if (this.lostPending) {
            return;
        }
        this.lostPending = true;
        boolean wasActive = this.hostActive;
        // The reported uid is the bound remote uid, or the expected host uid when none is bound;
        // for example remoteUid=0 and hostUid=42 reports 42.
        int lostUid = AppUtils.isNonZero(this.remoteUid) ? this.remoteUid : this.hostUid;
        this.hostActive = false;
        this.canvasPending = true;
        this.hostVisible = false;
        this.firstFrameSeen = false;
        resetRemoteVideo();
        this.remoteUid = 0;
        String message = "host stream lost reason=" + reason + " wasActive=" + wasActive;
        if (AppConfig.debug) {
            Log.i("LiveSDK.RTC", message);
        }
        String roomId = this.joinedRoomId;
        log("RTC_STREAM_LOST room=" + (roomId == null ? "" : roomId) + " reason=" + reason);
        Function2<? super String, ? super Integer, Unit> function2 = this.onHostLost;
        if (function2 != null) {
            function2.invoke(reason, lostUid);
        }
    }

    /**
     * Always posts, even from the main thread, a CallbackGuardTask carrying the session snapshot,
     * event name, uid, strict flag and the action.
     */
    public final void postOnMain(RtcCallbackSession rtcCallbackSession, String event, int uid, boolean strict, Function0<Unit> function0) {
        this.mainHandler.post(new CallbackGuardTask(uid, rtcCallbackSession, this, event, function0, strict));
    }

    /**
     * Adopts textureView as the feed and primary texture only when roomId is the joined room, then
     * asks feedManager to rebind that room's slot canvas. For the joined room with a bound uid, it
     * unmutes the uid's video on the ex connection and completes the bind.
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
                // Runs for every room, including pooled rooms that are not primary.
                boolean rebindCanvas = LiveRtcManager.this.feedManager.rebindCanvas(roomId, textureView, force);
                if (same && AppUtils.isNonZero(LiveRtcManager.this.remoteUid)) {
                    LiveRtcManager liveRtcManager = LiveRtcManager.this;
                    RtcConnection rtcConnection = liveRtcManager.connection;
                    RtcEngineEx rtcEngineEx = liveRtcManager.getRtcEngineEx();
                    if (rtcEngineEx != null && rtcConnection != null) {
                        try {
                            rtcEngineEx.muteRemoteVideoStreamEx(LiveRtcManager.this.remoteUid, false, rtcConnection);
                        } catch (Throwable unused) {
                        }
                    }
                    LiveRtcManager manager = LiveRtcManager.this;
                    // When the slot rebind already attached the view, only the bound bookkeeping
                    // runs; otherwise bindCanvas attaches it directly.
                    if (rebindCanvas) {
                        manager.onCanvasBound(manager.remoteUid, textureView);
                    } else {
                        int uid = manager.remoteUid;
                        manager.bindCanvas(textureView, uid);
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
     * join. On success the room, channel and host uid (hostUid) are recorded.
     */
    public final boolean renewTokenEx(String roomId, String channel, String token, String appId, int uid, int hostUid) {
        RtcEngineEx rtcEngineEx = getRtcEngineEx();
        RtcConnection rtcConnection = this.connection;
        if (rtcEngineEx == null || rtcConnection == null) {
            log("RTC_RENEW_EX_FAIL reason=no_ex_connection room=" + roomId);
            scheduleJoin(roomId, channel, token, appId, uid, hostUid);
            return false;
        }
        try {
            ChannelMediaOptions channelMediaOptions = new ChannelMediaOptions();
            channelMediaOptions.token = token;
            channelMediaOptions.autoSubscribeAudio = Boolean.TRUE;
            int updateChannelMediaOptionsEx = rtcEngineEx.updateChannelMediaOptionsEx(channelMediaOptions, rtcConnection);
            String message = "renewTokenEx code=" + updateChannelMediaOptionsEx + " room=" + roomId + " channel=" + channel;
            if (AppConfig.debug) {
                Log.i("LiveSDK.RTC", message);
            }
            // A non-zero engine code is treated as failure: a full join is scheduled and false is
            // returned, so the caller sees the session as not kept.
            if (updateChannelMediaOptionsEx != 0) {
                String failMessage = "renewTokenEx failed code=" + updateChannelMediaOptionsEx + " \u2014 fallback rejoin";
                if (AppConfig.debug) {
                    Log.w("LiveSDK.RTC", failMessage);
                }
                log("RTC_RENEW_EX_FAIL code=" + updateChannelMediaOptionsEx + " room=" + roomId);
                scheduleJoin(roomId, channel, token, appId, uid, hostUid);
                return false;
            }
            // joinedChannel is overwritten too, although joinOrUpgrade calls this only when the
            // channel already matches.
            this.joinedRoomId = roomId;
            this.joinedChannel = channel;
            this.hostUid = hostUid;
            log("RTC_RENEW_EX_OK room=" + roomId + " ch=" + channel);
            return true;
        } catch (Throwable error) {
            if (AppConfig.debug) {
                Log.e("LiveSDK.RTC", "renewTokenEx failed", error);
            } else {
                Log.e("LiveSDK.RTC", "renewTokenEx failed");
            }
            log("RTC_RENEW_EX_FAIL reason=exception room=" + roomId);
            scheduleJoin(roomId, channel, token, appId, uid, hostUid);
            return false;
        }
    }

    /**
     * Renews the token on the default channel. joinOrUpgrade calls it only after checking that
     * rtcEngine is non-null, and any thrown error schedules a full join and returns false.
     */
    public final boolean renewToken(String roomId, String channel, String token, String appId, int uid, int hostUid) {
        boolean renewed = false;
        try {
            RtcEngine rtcEngine = this.rtcEngine;
            int renewToken = rtcEngine.renewToken(token);
            String message = "renewToken code=" + renewToken + " room=" + roomId + " channel=" + channel;
            if (AppConfig.debug) {
                Log.i("LiveSDK.RTC", message);
            }
            if (renewToken != 0) {
                String failMessage = "renewToken failed code=" + renewToken + " \u2014 fallback rejoin";
                if (AppConfig.debug) {
                    Log.w("LiveSDK.RTC", failMessage);
                }
                scheduleJoin(roomId, channel, token, appId, uid, hostUid);
                return false;
            }
            // Room and host are recorded before the mismatch check below, so a rejoin it triggers
            // starts from the new values.
            this.joinedRoomId = roomId;
            this.hostUid = hostUid;
            // A known host differing from the bound remote uid forces a rejoin; for example
            // hostUid=42 with remoteUid=17 rejoins, while 0 on either side skips the check.
            if (AppUtils.isNonZero(hostUid) && AppUtils.isNonZero(this.remoteUid) && this.remoteUid != hostUid) {
                String mismatchMessage = "renewToken hostUid=" + hostUid + " != remoteUid=" + this.remoteUid + " \u2014 rejoin";
                if (AppConfig.debug) {
                    Log.w("LiveSDK.RTC", mismatchMessage);
                }
                scheduleJoin(roomId, channel, token, appId, uid, hostUid);
                return false;
            }
            // With no host uid yet there is nothing to bind; the host's callbacks bind it later.
            if (AppUtils.isNonZero(this.remoteUid)) {
                bindRemoteVideo(this.remoteUid);
            }
            // Cleared after the rebind so isRenderReady is not held back by a pending canvas left
            // from before the renewal.
            this.canvasPending = false;
            log("RTC_RENEW_OK room=" + roomId + " ch=" + channel);
            renewed = true;
        } catch (Throwable error) {
            if (AppConfig.debug) {
                Log.e("LiveSDK.RTC", "renewToken failed", error);
            } else {
                Log.e("LiveSDK.RTC", "renewToken failed");
            }
            scheduleJoin(roomId, channel, token, appId, uid, hostUid);
        }
        return renewed;
    }

    /**
     * Asks the root, the container and the primary texture each to re-layout; null views are
     * skipped.
     */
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
     * Besides removing the checker, this drops the cached binding, so default-channel
     * isRenderReady stays false until bindCanvas obtains a new one.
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
     * Reuses the existing texture when it is bound to this uid and still a child of frameLayout,
     * but not yet ready. It forces a layout and waits for it instead of recreating the view;
     * returns false when it cannot reuse.
     */
    public final boolean reuseCanvas(int uid, FrameLayout frameLayout) {
        TextureView textureView = this.primaryTexture;
        if (textureView == null) {
            return false;
        }
        if (this.remoteUid == uid && textureView.getParent() == frameLayout) {
            textureView.getWidth();
            textureView.getHeight();
            requestLayouts();
            waitForLayout(textureView, uid);
            return true;
        }
        return false;
    }

    /**
     * Inline on the main thread; from any other thread the action is posted, so its effects are
     * not visible when this returns.
     */
    public final void runOnMain(Function0<Unit> function0) {
        if (Objects.equals(Looper.myLooper(), Looper.getMainLooper())) {
            function0.invoke();
        } else {
            this.mainHandler.post(new InvokeRunnable(function0, 2));
        }
    }

    /**
     * One ViewBindTask is triggered three ways: a post on the texture, a global-layout listener on
     * the texture, and a pre-draw listener on the root. The earlier pre-draw listener is removed
     * first, so only the newest is kept in preDrawListener. With neither rootView nor
     * containerLayout, nothing is registered.
     */
    public final void waitForLayout(TextureView textureView, int uid) {
        removePreDraw();
        View root = this.rootView;
        if (root == null) {
            root = this.containerLayout;
            if (root == null) {
                return;
            }
        }
        ViewBindTask viewBindTask = new ViewBindTask(this, uid, textureView);
        textureView.post(viewBindTask);
        textureView.getViewTreeObserver().addOnGlobalLayoutListener(new OnLayoutReadyListener(textureView, viewBindTask));
        PreDrawBinder preDrawBinder = this.preDrawListener = new PreDrawBinder(viewBindTask);
        root.getViewTreeObserver().addOnPreDrawListener(preDrawBinder);
        requestLayouts();
    }

    /**
     * Runs an AudioMuteAction for this room and flag on the main thread.
     */
    public final void requestFeedManagerRoomGate(String roomId, boolean muted) {
        runOnMain(new AudioMuteAction(roomId, this, muted));
    }

    /**
     * Video is left as it is. Only audio follows enabled, both through the channel options and through
     * the per-uid mute of the rendering uid. Engine errors are ignored.
     */
    public final void updateDefaultAudioSub(boolean enabled) {
        RtcEngine rtcEngine = this.rtcEngine;
        if (rtcEngine == null) {
            return;
        }
        try {
            ChannelMediaOptions channelMediaOptions = new ChannelMediaOptions();
            // Video is left as the gate set it (autoSubscribeVideo would undo a video mute).
            channelMediaOptions.autoSubscribeAudio = enabled;
            rtcEngine.updateChannelMediaOptions(channelMediaOptions);
        } catch (Throwable unused) {
        }
        // The per-uid mute is applied only when a uid is bound; with remoteUid 0 only the channel
        // options change.
        if (AppUtils.isNonZero(this.remoteUid)) {
            try {
                rtcEngine.muteRemoteAudioStream(this.remoteUid, !enabled);
            } catch (Throwable unused) {
            }
        }
        log("RTC_DEFAULT_AUDIO_SUB enabled=" + (enabled ? 1 : 0) + " uid=" + this.remoteUid);
    }

    /**
     * Only a change re-runs the gate, so setting the same value twice neither logs nor re-applies
     * mutes.
     */
    public final void setFeedPreviewPaused(final boolean paused) {
        final class FeedPreviewPauseAction extends Lambda implements Function0 {
            public FeedPreviewPauseAction() {
                super(0);
            }

            @Override
            public final Object invoke() {
                LiveRtcManager liveRtcManager = LiveRtcManager.this;
                boolean wasPaused = liveRtcManager.feedPaused;
                boolean nowPaused = paused;
                if (wasPaused != nowPaused) {
                    liveRtcManager.feedPaused = nowPaused;
                    liveRtcManager.log("RTC_FEED_PREVIEW_PAUSED paused=" + (nowPaused ? 1 : 0));
                    LiveRtcManager.applyRemoteGate(liveRtcManager, "feed_preview");
                }
                return Unit.INSTANCE;
            }
        }
        runOnMain(new FeedPreviewPauseAction());
    }

    /**
     * Unlike setFeedPreviewPaused, the gate is re-applied even when the value did not change.
     */
    public final void setH5Muted(final boolean muted) {
        final class H5MuteAction extends Lambda implements Function0 {
            public H5MuteAction() {
                super(0);
            }

            @Override
            public final Object invoke() {
                boolean mute = muted;
                LiveRtcManager liveRtcManager = LiveRtcManager.this;
                liveRtcManager.h5Muted = mute;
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
        // The task runs synchronously on the calling thread and reports through found.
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

    /**
     * Messages are dropped while no logSink is set.
     */
    public final void log(String msg) {
        Function1<? super String, Unit> sink = this.logSink;
        if (sink != null) {
            sink.invoke(msg);
        }
    }

    /**
     * The mask on a replaced texture is removed; passing the same texture, or replacing null,
     * touches no mask.
     */
    public final void setPrimaryTexture(TextureView textureView) {
        TextureView previous = this.primaryTexture;
        if (previous != textureView && previous != null) {
            TextureEffects.applyMask(previous, false, false);
        }
        this.primaryTexture = textureView;
    }

    public final void setRoomAudio(String roomId, boolean muted) {
        // Runs a TicketAudioMuteAction for this room and flag on the main thread.
        runOnMain(new TicketAudioMuteAction(roomId, this, muted));
    }

    public final void setTicketAudio(String roomId, boolean masked) {
        TicketState.Source source = TicketState.Source.TICKET;
        // Runs a VideoMaskAction for the TICKET source with the masked flag and room on the main
        // thread.
        runOnMain(new VideoMaskAction(this, source, masked, roomId));
    }

    /**
     * Keeps the default channel joined but silent. Audio and video auto-subscribe are turned off,
     * and the remote view of defaultUid is detached. With no engine it returns before setting
     * defaultLingering, and engine errors are ignored.
     */
    public final void keepDefaultSilence(int uid, String reason) {
        RtcEngine rtcEngine = this.rtcEngine;
        if (rtcEngine == null) {
            return;
        }
        if (AppUtils.isNonZero(uid)) {
            this.defaultUid = uid;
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
        log("RTC_SILENCE_DEFAULT_KEEP_EX reason=" + reason + " defaultUid=" + this.defaultUid + " room=" + (roomId == null ? "" : roomId) + " ex=" + this.feedManager.slotsByRoom.size());
    }

    /**
     * Bumping the generation first makes every earlier queued join and stored join stale. Argument
     * mapping: roomId, channel, token and appId, then uid is the local uid and hostUid the host uid.
     */
    public final void scheduleJoin(String roomId, String channel, String token, String appId, int uid, int hostUid) {
        int nextJoinGen = nextJoinGen();
        // AudienceJoinTask takes its arguments in a different order: generation, manager, appId,
        // channel, token, roomId, hostUid, uid.
        runOnMain(new AudienceJoinTask(nextJoinGen, this, appId, channel, token, roomId, hostUid, uid));
    }

    /**
     * Makes an already joined pooled room the primary and copies its slot into the manager's
     * fields. It needs the room joined in feedManager and an ex-capable engine; otherwise it
     * returns false without posting anything.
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
                // The default channel's bound uid is kept for keepDefaultSilence, so the right
                // remote view is detached after promotion.
                if (fromDefault != 0 && AppUtils.isNonZero(liveRtcManager.remoteUid)) {
                    defaultRemote = liveRtcManager.remoteUid;
                } else {
                    defaultRemote = 0;
                }
                RtcSlotManager rtcSlotManager = liveRtcManager.feedManager;
                LinkedHashMap<String, RtcSlotManager.Slot> slotsByRoom = rtcSlotManager.slotsByRoom;
                RtcSlotManager.Slot slot = slotsByRoom.get(roomId);
                Function1<String, Unit> slotLog = rtcSlotManager.logSink;
                // Promotion needs a slot that is JOINED and has a canvas; each failing check logs
                // its reason and leaves success false.
                if (slot == null) {
                    slotLog.invoke("RTC_PROMOTE_FAIL reason=no_slot room=".concat(roomId));
                } else if (slot.state != RoomState.JOINED) {
                    slotLog.invoke("RTC_PROMOTE_FAIL reason=not_joined room=".concat(roomId));
                } else if (rtcSlotManager.findCanvas(slot) != null) {
                    rtcSlotManager.engine = rtcEngineEx;
                    rtcSlotManager.moveSlotToEnd(roomId);
                    // The room is already active with video and audio subscribed, so only the warm
                    // rooms are muted. When remote audio is not allowed, the active slot's audio
                    // is also paused.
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
                        // A different previous active room is hard-muted and unsubscribed first.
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
                            // The loop then mutes every other room that still has audio or a known
                            // uid; the target and the previous room are skipped.
                            if (!Objects.equals(key, roomId) && !Objects.equals(key, previous) && (value.audioSubscribed || AppUtils.isNonZero(value.remoteUid))) {
                                rtcSlotManager.hardMuteAudio(rtcEngineEx, value, "demote_warm");
                                rtcSlotManager.updateSubscription(rtcEngineEx, value, false, "demote_warm");
                            }
                        }
                        // A slot without a remote uid falls back to its expected host uid, so
                        // video can be bound before the host callback arrives.
                        if (!AppUtils.isNonZero(slot.remoteUid) && AppUtils.isNonZero(slot.hostUid)) {
                            slot.remoteUid = slot.hostUid;
                        }
                        int withAudio;
                        // Audio is subscribed only once a frame arrived and remote audio is
                        // allowed; for example a slot with no frame yet gets withAudio=0 and stays
                        // hard-muted.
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
                // After promotion the manager adopts the slot's room, channel, host, uid, canvas
                // and connection, and counts as joined with no pending canvas or pending join.
                if (promoted.element) {
                    RtcSlotManager.SlotSnapshot snapshotSlot = liveRtcManager.feedManager.snapshotSlot(roomId);
                    if (snapshotSlot != null) {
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
                        liveRtcManager.connection = snapshotSlot.connection;
                        liveRtcManager.joinPending = false;
                        // A default channel left behind is silenced with its remote uid; an
                        // already lingering one is silenced again with defaultUid.
                        if (fromDefault != 0) {
                            liveRtcManager.keepDefaultSilence(defaultRemote, "after_ex_promote");
                        } else if (liveRtcManager.defaultLingering) {
                            liveRtcManager.keepDefaultSilence(liveRtcManager.defaultUid, "reaffirm_after_ex_switch");
                        }
                        int videoUid = snapshotSlot.remoteUid;
                        RtcEngine rtcEngine = liveRtcManager.rtcEngine;
                        clearMute:
                        {
                            // A per-uid video mute on the default engine for the promoted uid, or
                            // else defaultUid, is lifted; when both are 0 nothing is called.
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
                        // With a frame already shown, the host is marked active and reported at
                        // once.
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
                            // Without a frame, the host is marked inactive and a LeaveTimeoutTask
                            // for the current generation is posted after 15000 ms. A retry probe
                            // is started with the remote uid, else the host uid, else 0.
                            int retryUid = 0;
                            liveRtcManager.hostActive = false;
                            liveRtcManager.hostVisible = false;
                            liveRtcManager.firstFrameSeen = false;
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
        // On the main thread the action already ran inline, so this is its real outcome.
        return promoted.element;
    }

    /**
     * The bump and the reset of both pending markers happen under one lock, so a snapshot never
     * pairs the new generation with an older pending uid.
     */
    public final int nextJoinGen() {
        int generation;
        synchronized (this.lock) {
            generation = this.joinGeneration.incrementAndGet();
            this.pendingUid = -1;
            this.pendingJoinGen = -1;
        }
        return generation;
    }

    /**
     * Binds the uid as the visible active host and returns true unless it was already shown. For
     * example a call while canvasPending is true returns true even for the same uid.
     */
    public final boolean activateRemoteUid(int uid) {
        cancelLeaveTimeout();
        boolean alreadyShown = this.hostActive && this.hostVisible && !this.canvasPending;
        this.lostPending = false;
        this.canvasPending = false;
        this.hostActive = true;
        this.hostVisible = true;
        this.remoteUid = uid;
        bindRemoteVideo(uid);
        TextureView textureView = this.primaryTexture;
        if (textureView != null) {
            bindCanvas(textureView, uid);
        }
        return !alreadyShown;
    }

    // Shows the texture and, while a ticket is required, covers it with a blur mask.
    public final void refreshCover() {
        View frameLayout = this.containerLayout;
        if (frameLayout != null) {
            frameLayout.setVisibility(View.VISIBLE);
        }
        TextureView textureView = this.primaryTexture;
        if (textureView == null) {
            return;
        }
        textureView.setVisibility(View.VISIBLE);
        // From API 31 the mask is applied to the texture itself by TextureEffects and any overlay
        // views are removed; older versions stack ImageView overlays instead.
        if (Build.VERSION.SDK_INT >= 31) {
            clearCover();
            TextureEffects.applyMask(textureView, isTicketActive(), false);
        } else if (isTicketActive()) {
            String roomId = this.joinedRoomId;
            // Overlays built for another texture or room are discarded before any reuse check.
            if (this.coverTexture != textureView || !Objects.equals(this.coverRoomId, roomId)) {
                clearCover();
            }
            ArrayList overlays = this.overlayViews;
            ImageView cover = null;
            ImageView first = (ImageView) (overlays.isEmpty() ? null : overlays.get(0));
            found:
            {
                rebuild:
                {
                    // Existing overlays are reused only when every one is still attached and they
                    // were built for this texture and room; one detached overlay forces a rebuild.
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
                // An adopted feed texture also covers each other TextureView found under its
                // grandparent's children. For example a grandparent with three children, each
                // holding one TextureView, gets three overlays.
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
                    imageView.setBackgroundColor(-16777216);
                    int maskRes = this.blurMaskRes;
                    if (maskRes != 0) {
                        imageView.setImageResource(maskRes);
                    }
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setImportantForAccessibility(2);
                    imageView.setClickable(false);
                    imageView.setFocusable(false);
                    // Each overlay goes right after its target in the parent, so it draws on top;
                    // when the target is not found it is appended at the end.
                    int indexOfChild = viewGroup.indexOfChild(target);
                    if (indexOfChild >= 0) {
                        indexOfChild++;
                    } else {
                        indexOfChild = viewGroup.getChildCount();
                    }
                    viewGroup.addView(imageView, indexOfChild, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    this.overlayViews.add(imageView);
                }
                // The cover target is recorded only when at least one overlay was added, so a
                // texture without a parent is tried again on the next call.
                if (!this.overlayViews.isEmpty()) {
                    this.coverTexture = textureView;
                    this.coverRoomId = this.joinedRoomId;
                    cover = (ImageView) this.overlayViews.get(0);
                }
            }
            if (cover != null) {
                for (ImageView overlay : (ArrayList<ImageView>) this.overlayViews) {
                    overlay.setVisibility(View.VISIBLE);
                }
            }
        } else {
            clearCover();
        }
    }

    /**
     * There are two modes. When a feedTexture is supplied from outside, that view is adopted and
     * bound, unless force is false and it was already the bound primary. Otherwise a TextureView owned
     * by containerLayout is used, reused when possible and recreated when force forces it.
     */
    public final void setupRemoteVideo(final int uid, boolean force) {
        TextureView textureView = this.feedTexture;
        if (textureView != null) {
            // Read before setPrimaryTexture changes primaryTexture, so the skip check below knows
            // whether this texture was already the primary.
            int wasPrimary = this.primaryTexture == textureView ? 1 : 0;
            setPrimaryTexture(textureView);
            this.remoteUid = uid;
            refreshCover();
            if (!force && this.canvasReady && wasPrimary != 0) {
                return;
            }
            bindCanvas(textureView, uid);
            // A RedrawTask is posted after binding an adopted texture, as onCanvasBound does for
            // every bound canvas.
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
        // In container mode, a ready canvas only refreshes the cover, and a reusable one waits for
        // layout. Either way nothing is rebuilt unless force is set.
        if (!force && isCanvasReady(uid, frameLayout)) {
            refreshCover();
            return;
        }
        if (!force && reuseCanvas(uid, frameLayout)) {
            return;
        }
        this.canvasReady = false;
        removePreDraw();
        this.remoteUid = uid;
        resetCanvas();
        // Rebuilding replaces every child of the container with a fresh TextureView that becomes
        // the primary.
        frameLayout.removeAllViews();
        final TextureView createdTexture = new TextureView(frameLayout.getContext());
        setPrimaryTexture(createdTexture);
        frameLayout.addView(createdTexture, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        createdTexture.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                LiveRtcManager liveRtcManager = LiveRtcManager.this;
                // A surface becoming available for a uid that has since been replaced is ignored.
                if (liveRtcManager.remoteUid != uid) {
                    return;
                }
                liveRtcManager.bindCanvas(createdTexture, uid);
                String roomId = LiveRtcManager.this.joinedRoomId;
                LiveRtcManager.this.log("RTC_CANVAS_BIND room=" + (roomId == null ? "" : roomId) + " size=" + width + 'x' + height);
            }

            @Override
            public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                LiveRtcManager liveRtcManager = LiveRtcManager.this;
                // A destroyed surface marks the canvas unbound. Returning true lets the
                // TextureView release the SurfaceTexture.
                liveRtcManager.canvasPending = true;
                liveRtcManager.canvasReady = false;
                return true;
            }

            @Override
            public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public final void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        // A texture already available with a size is bound at once; otherwise the bind waits for
        // layout.
        if (createdTexture.isAvailable() && createdTexture.getWidth() > 0 && createdTexture.getHeight() > 0) {
            bindCanvas(createdTexture, uid);
        } else {
            requestLayouts();
            waitForLayout(createdTexture, uid);
        }
        refreshCover();
        String message = "setupRemoteVideo uid=" + uid + " force=" + force;
        if (AppConfig.debug) {
            Log.i("LiveSDK.RTC", message);
        }
    }

    /**
     * Removes the posted timeout task if there is one and forgets it.
     */
    public final void cancelLeaveTimeout() {
        LeaveTimeoutTask leaveTimeoutTask = this.leaveTimeout;
        if (leaveTimeoutTask != null) {
            this.mainHandler.removeCallbacks(leaveTimeoutTask);
        }
        this.leaveTimeout = null;
    }

    /**
     * Removes the pre-draw listener from rootView, or from containerLayout when there is no root,
     * and always forgets it.
     */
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
     * Clears the marker only if it still belongs to generation joinGen, so a newer join keeps its own.
     */
    public final void clearPendingUid(int joinGen) {
        // pendingUid itself is left unchanged.
        synchronized (this.lock) {
            if (this.pendingJoinGen == joinGen) {
                this.pendingJoinGen = -1;
            }
        }
    }

    /**
     * Each overlay loses its drawable and is detached from its parent; then the list is emptied
     * and the cover target forgotten.
     */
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

    /**
     * On API 31 and above the texture's mask is removed; overlays are cleared on every version,
     * and the texture is left visible.
     */
    public final void resetCanvas() {
        if (Build.VERSION.SDK_INT >= 31) {
            TextureView textureView = this.primaryTexture;
            if (textureView != null) {
                TextureEffects.applyMask(textureView, false, false);
            }
        }
        clearCover();
        TextureView textureView = this.primaryTexture;
        if (textureView != null) {
            textureView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts only when uid and textureView are the current remote uid and primary texture; any other
     * pair, or no engine, does nothing.
     */
    public final void bindCanvas(TextureView textureView, int uid) {
        RtcEngine rtcEngine = this.rtcEngine;
        if (rtcEngine == null) {
            return;
        }
        if (this.remoteUid == uid && this.primaryTexture == textureView) {
            refreshCover();
            RtcConnection rtcConnection = this.connection;
            RtcEngineEx rtcEngineEx = getRtcEngineEx();
            // On an ex connection, the slot's own canvas rebind is tried first, with
            // setupRemoteVideoEx used when that fails or no room is joined.
            if (rtcConnection != null && rtcEngineEx != null) {
                String roomId = this.joinedRoomId;
                if (roomId == null || !this.feedManager.rebindCanvas(roomId, textureView, false)) {
                    rtcEngineEx.setupRemoteVideoEx(new VideoCanvas(textureView, 1, uid), rtcConnection);
                }
            } else {
                String roomId = this.joinedRoomId;
                if (roomId != null) {
                    // On the default channel, a binding is obtained for the generation, room, uid,
                    // texture, surface and surface timestamp. A timestamp read that throws counts
                    // as null.
                    SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
                    CanvasBindingCache canvasBindingCache = this.surfaceGate;
                    CanvasBindingCache.Binding binding = canvasBindingCache.cachedBinding;
                    int generation = this.joinGeneration.get();
                    Long timestamp;
                    if (surfaceTexture != null) {
                        try {
                            timestamp = surfaceTexture.getTimestamp();
                        } catch (Throwable unused) {
                            timestamp = null;
                        }
                    } else {
                        timestamp = null;
                    }
                    CanvasBindingCache.Binding newBinding = canvasBindingCache.obtainBinding(generation, roomId, uid, textureView, surfaceTexture, timestamp);
                    // A binding different from the cached one cancels the old frame checker. An
                    // unready binding then gets exactly one new SurfaceFrameChecker posted.
                    if (binding != newBinding) {
                        Runnable runnable = this.pendingCanvasCheck;
                        if (runnable != null) {
                            this.mainHandler.removeCallbacks(runnable);
                        }
                        this.pendingCanvasCheck = null;
                    }
                    if (!newBinding.ready && this.pendingCanvasCheck == null) {
                        SurfaceFrameChecker surfaceFrameChecker = new SurfaceFrameChecker(this, textureView, uid, roomId, newBinding);
                        this.pendingCanvasCheck = surfaceFrameChecker;
                        this.mainHandler.post(surfaceFrameChecker);
                    }
                }
                rtcEngine.setupRemoteVideo(new VideoCanvas(textureView, 1, uid));
            }
            onCanvasBound(uid, textureView);
        }
    }

    /**
     * Marks the canvas bound and posts a redraw. onRemoteVideoReady fires only for a non-zero uid
     * that isRenderReady accepts, so on the default channel an unready binding holds the callback
     * back.
     */
    public final void onCanvasBound(int uid, TextureView textureView) {
        refreshCover();
        this.canvasPending = false;
        this.canvasReady = true;
        textureView.getWidth();
        textureView.getHeight();
        textureView.isAvailable();
        String roomId = this.joinedRoomId;
        log("RTC_CANVAS_BIND path=primary room=" + (roomId == null ? "" : roomId) + " uidMatch=" + (uid == this.hostUid ? 1 : 0) + " view=" + System.identityHashCode(textureView) + " size=" + textureView.getWidth() + 'x' + textureView.getHeight() + " ex=" + (this.connection != null ? 1 : 0));
        textureView.post(new RedrawTask(this, 5, textureView));
        if (AppUtils.isNonZero(uid) && isRenderReady()) {
            Function1<? super Integer, Unit> function1 = this.onRemoteVideoReady;
            if (function1 != null) {
                function1.invoke(uid);
            }
        }
    }

    /**
     * Detaches the bound uid's remote view with a null canvas, on the ex connection when there is
     * one and otherwise on the default channel, ignoring errors. It then drops the cover, the
     * pre-draw listener, the primary texture and the container's views.
     */
    public final void resetRemoteVideo() {
        cancelPendingCheck();
        int uid = this.remoteUid;
        if (AppUtils.isNonZero(uid)) {
            try {
                RtcConnection rtcConnection = this.connection;
                RtcEngineEx rtcEngineEx = getRtcEngineEx();
                if (rtcConnection != null && rtcEngineEx != null) {
                    rtcEngineEx.setupRemoteVideoEx(new VideoCanvas(null, 1, uid), rtcConnection);
                } else {
                    RtcEngine rtcEngine = this.rtcEngine;
                    if (rtcEngine != null) {
                        rtcEngine.setupRemoteVideo(new VideoCanvas(null, 1, uid));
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
     * Returns the engine when it implements the ex interface, otherwise null. Each call on a
     * non-ex engine logs its type, while a missing engine returns null silently.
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
            RtcEngine engine = this.rtcEngine;
            log(sb.append(engine != null ? engine.getClass().getSimpleName() : null).toString());
        }
        return rtcEngineEx;
    }

    /**
     * With an adopted feed texture, it rebinds and forces only when the canvas is pending. In
     * container mode a ready canvas just refreshes the cover, a reusable one waits for layout, and
     * otherwise a non-forced setup runs. With neither a feed texture nor a container, nothing
     * happens.
     */
    public final void bindRemoteVideo(int uid) {
        boolean force;
        if (this.feedTexture != null) {
            force = this.canvasPending;
        } else {
            FrameLayout frameLayout = this.containerLayout;
            if (frameLayout == null) {
                return;
            }
            if (isCanvasReady(uid, frameLayout)) {
                refreshCover();
                return;
            }
            if (reuseCanvas(uid, frameLayout)) {
                return;
            }
            force = false;
        }
        setupRemoteVideo(uid, force);
    }

    /**
     * Joins the default channel as a muted audience member for a still-current generation; stale
     * or engine-less calls return silently.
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
            rtcEngine.muteLocalAudioStream(true);
            rtcEngine.muteLocalVideoStream(true);
            ChannelMediaOptions channelMediaOptions = new ChannelMediaOptions();
            channelMediaOptions.channelProfile = 1;
            channelMediaOptions.clientRoleType = 2;
            String ticketRoom = this.ticketRoomId;
            // Audio auto-subscribe is off while the ticket applies; for example ticketRoomId="r1"
            // with joinedRoomId="r1" or null gives false. Video is always subscribed.
            channelMediaOptions.autoSubscribeAudio = !(ticketRoom != null && (this.joinedRoomId == null || Objects.equals(this.joinedRoomId, ticketRoom)));
            channelMediaOptions.autoSubscribeVideo = Boolean.TRUE;
            channelMediaOptions.publishMicrophoneTrack = channelMediaOptions.publishCameraTrack = Boolean.FALSE;
            channelMediaOptions.audienceLatencyLevel = 1;
            int generation = pendingAudienceJoin.generation;
            // The generation is checked again under lock while pendingJoinGen is set, so a join
            // superseded meanwhile never reaches joinChannel.
            synchronized (this.lock) {
                if (this.joinGeneration.get() != generation) {
                    proceed = 0;
                } else {
                    this.pendingUid = -1;
                    this.pendingJoinGen = generation;
                }
            }
            if (proceed == 0) {
                return;
            }
            int joinChannel = rtcEngine.joinChannel(pendingAudienceJoin.token, pendingAudienceJoin.channel, pendingAudienceJoin.uid, channelMediaOptions);
            String message = "joinChannel code=" + joinChannel + " room=" + pendingAudienceJoin.roomId + " channel=" + pendingAudienceJoin.channel + " uid=" + pendingAudienceJoin.uid
                    + " hostUid=" + pendingAudienceJoin.hostUid;
            if (AppConfig.debug) {
                Log.i("LiveSDK.RTC", message);
            }
            // A non-zero code clears this generation's marker, reports the failure and leaves
            // completely, as a thrown error does below.
            if (joinChannel != 0) {
                clearPendingUid(pendingAudienceJoin.generation);
                Function1<? super String, Unit> failCallback = this.onJoinFailed;
                if (failCallback != null) {
                    failCallback.invoke("joinChannel failed code=" + joinChannel);
                }
                leaveChannel();
            }
        } catch (Throwable error) {
            clearPendingUid(pendingAudienceJoin.generation);
            if (AppConfig.debug) {
                Log.e("LiveSDK.RTC", "executeJoinChannel failed", error);
            } else {
                Log.e("LiveSDK.RTC", "executeJoinChannel failed");
            }
            Function1<? super String, Unit> failCallback = this.onJoinFailed;
            if (failCallback != null) {
                String message = error.getMessage();
                failCallback.invoke(message == null ? "rtc join failed" : message);
            }
            leaveChannel();
        }
    }

    // Most recently added feed room other than the active one.
    public final String pickOtherRoom() {
        RtcSlotManager rtcSlotManager = this.feedManager;
        String activeRoom = rtcSlotManager.activeRoomId;
        Set<String> keys = rtcSlotManager.slotsByRoom.keySet();
        List list = kotlin.collections.CollectionsKt.toList(keys);
        Iterator iterator = kotlin.collections.CollectionsKt.asReversed(list).iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            if (!Objects.equals((String) next, activeRoom)) {
                return (String) next;
            }
        }
        // Returns null when no pooled room or only the active one exists.
        return null;
    }

    /**
     * True when the ticket room is the joined room and either the ticket mask or the video mask is
     * on.
     */
    public final boolean isTicketActive() {
        TicketState ticketState = this.ticketState;
        String joinedRoom = this.joinedRoomId;
        String ticketRoom = ticketState.room;
        return ticketRoom != null && Objects.equals(ticketRoom, joinedRoom) && (ticketState.ticketMasked || ticketState.videoMasked);
    }

    /**
     * True only when the room has a slot with a first frame and the slot's canvas is exactly this
     * view.
     */
    public final boolean isViewOwner(String roomId, TextureView textureView) {
        RtcSlotManager rtcSlotManager = this.feedManager;
        RtcSlotManager.Slot slot = rtcSlotManager.slotsByRoom.get(roomId);
        return slot != null && rtcSlotManager.hasFirstFrame(roomId) && rtcSlotManager.findCanvas(slot) == textureView;
    }

    /**
     * Immutable snapshot of one join's arguments, compared over all seven fields; hashCode calls
     * hashCode on each string.
     */
    public static final class PendingAudienceJoin {
        public final int generation;
        public final String roomId;
        public final String channel;
        public final String token;
        public final String appId;
        public final int uid;
        public final int hostUid;

        public PendingAudienceJoin(int generation, String roomId, String channel, String token, String appId, int uid, int hostUid) {
            this.generation = generation;
            this.roomId = roomId;
            this.channel = channel;
            this.token = token;
            this.appId = appId;
            this.uid = uid;
            this.hostUid = hostUid;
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
