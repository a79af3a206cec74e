/*
 * Runs one queued audience join for a LiveRtcManager on the main thread, tied to the join
 * generation it was created with. It returns at once if a newer generation exists. It reports a
 * blank app id, channel or token through the manager's onJoinFailed callback. Otherwise it leaves
 * pooled feed rooms and resets the manager's host and canvas state. It then records the target
 * room, channel and host, and creates the engine if needed. Finally it either joins immediately or
 * leaves the current default channel and stores the join for later.
 */
package app.rtc;

import android.os.Handler;
import android.util.Log;

import config.AppConfig;

import gift.DeferredGiftAction;

import io.agora.rtc2.RtcEngine;
import io.agora.rtc2.RtcEngineEx;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

/**
 * Holds the arguments of one scheduleJoin call; scheduleJoin passes it through runOnMain, so
 * invoke runs on the main thread.
 */
public final class AudienceJoinTask extends Lambda implements Function0 {
    /**
     * The joinGeneration value issued for this join; once the counter moves past it the task does
     * nothing.
     */
    public final int generation;
    public final LiveRtcManager manager;
    public final String appId;
    public final String channel;
    public final String token;
    public final String roomId;
    public final int hostUid;
    public final int uid;

    public AudienceJoinTask(int generation, LiveRtcManager manager, String appId, String channel, String token, String roomId, int hostUid, int uid) {
        super(0);
        this.generation = generation;
        this.manager = manager;
        this.appId = appId;
        this.channel = channel;
        this.token = token;
        this.roomId = roomId;
        this.hostUid = hostUid;
        this.uid = uid;
    }

    @Override
    public final Object invoke() {
        // A newer scheduleJoin bumped the generation after this task was queued, so this task
        // returns without touching state or reporting anything.
        if (this.generation != this.manager.joinGeneration.get()) {
            this.manager.joinGeneration.get();
        } else if (StringsKt.isBlank(this.appId)) {
            Log.e("LiveSDK.RTC", "appId empty, skip join");
            Function1<? super String, Unit> onJoinFailed = this.manager.onJoinFailed;
            if (onJoinFailed != null) {
                onJoinFailed.invoke("agora appId missing");
            }
        } else if (!StringsKt.isBlank(this.channel) && !StringsKt.isBlank(this.token)) {
            LiveRtcManager liveRtcManager = this.manager;
            liveRtcManager.pendingJoin = null;
            // Read before connection is cleared below, because the leave decision depends on
            // whether the primary was an ex connection.
            int hadConnection = liveRtcManager.connection != null ? 1 : 0;
            boolean lingering = liveRtcManager.defaultLingering;
            RtcEngineEx rtcEngineEx = liveRtcManager.getRtcEngineEx();
            if (rtcEngineEx != null) {
                LiveRtcManager liveRtcManager2 = this.manager;
                // A lingering default channel means an ex room was primary, so every pooled room
                // is left. Otherwise only the target room's slot is left, the active room is
                // cleared and the other warm rooms are muted.
                if (lingering) {
                    liveRtcManager2.feedManager.leaveAllRooms(rtcEngineEx);
                    liveRtcManager2.log("RTC_EX_LEAVE_ALL reason=clear_before_default_leave room=" + this.roomId);
                } else {
                    RtcSlotManager rtcSlotManager = liveRtcManager2.feedManager;
                    rtcSlotManager.leaveRoom(rtcEngineEx, this.roomId, "leave");
                    RtcSlotManager rtcSlotManager2 = liveRtcManager2.feedManager;
                    rtcSlotManager2.activeRoomId = null;
                    rtcSlotManager2.muteWarmRooms(rtcEngineEx);
                }
            }
            LiveRtcManager liveRtcManager3 = this.manager;
            liveRtcManager3.connection = null;
            // A previous default-channel join must be left before joining again.
            int needsLeave;
            if (!lingering) {
                // With an ex connection the default channel is unused, so no leave is needed and a
                // stale joinPending is cleared. Otherwise a leave is needed when joined, when a
                // join is pending, or when a non-blank joined channel is recorded. For example
                // joined=false, joinPending=false, joinedChannel="ch1" gives needsLeave=1.
                if (hadConnection != 0) {
                    liveRtcManager3.joinPending = false;
                    needsLeave = 0;
                } else if (liveRtcManager3.joined) {
                    needsLeave = 1;
                } else if (liveRtcManager3.joinPending) {
                    needsLeave = 1;
                } else {
                    String joinedChannel = liveRtcManager3.joinedChannel;
                    if (joinedChannel != null && !StringsKt.isBlank(joinedChannel)) {
                        needsLeave = 1;
                    } else {
                        needsLeave = 0;
                    }
                }
            } else {
                // A silenced default channel is still joined, so it is always left and the
                // lingering flag drops.
                liveRtcManager3.defaultLingering = false;
                needsLeave = 1;
            }
            String previousRoomId = this.manager.joinedRoomId;
            // The adopted feed texture is dropped only when switching to a different room;
            // rejoining the same room keeps it.
            if (previousRoomId != null && !StringsKt.isBlank(previousRoomId) && !Objects.equals(previousRoomId, this.roomId)) {
                LiveRtcManager liveRtcManager4 = this.manager;
                liveRtcManager4.feedTexture = null;
                liveRtcManager4.log("RTC_CLEAR_FEED_TEXTURE prev=" + previousRoomId + " target=" + this.roomId);
            }
            boolean wasJoined = this.manager.joined;
            String previousChannel = this.manager.joinedChannel;
            LiveRtcManager liveRtcManager5 = this.manager;
            // Same host and canvas reset as leaveChannel, without leaving the engine. lostPending
            // ends false so that onHostStreamLost reports a loss in the new session.
            liveRtcManager5.resetPendingUid();
            liveRtcManager5.cancelLeaveTimeout();
            liveRtcManager5.hostActive = false;
            liveRtcManager5.lostPending = true;
            liveRtcManager5.canvasPending = true;
            liveRtcManager5.hostVisible = false;
            liveRtcManager5.firstFrameSeen = false;
            liveRtcManager5.resetRemoteVideo();
            liveRtcManager5.remoteUid = 0;
            liveRtcManager5.lostPending = false;
            // Checked again because another thread may have bumped the generation while the resets
            // above ran.
            if (this.generation == this.manager.joinGeneration.get()) {
                this.manager.joinedRoomId = this.roomId;
                this.manager.joinedChannel = this.channel;
                this.manager.hostUid = this.hostUid;
                LiveRtcManager liveRtcManager6 = this.manager;
                liveRtcManager6.remoteUid = 0;
                liveRtcManager6.joined = false;
                LiveRtcManager liveRtcManager7 = this.manager;
                liveRtcManager7.hostActive = false;
                liveRtcManager7.lostPending = false;
                liveRtcManager7.cancelLeaveTimeout();
                try {
                    // createEngine reuses an existing engine, so appId only matters the first
                    // time; a creation error goes to the catch below.
                    LiveRtcManager.createEngine(this.manager, this.appId);
                    RtcEngine rtcEngine = this.manager.rtcEngine;
                    if (rtcEngine != null) {
                        LiveRtcManager.PendingAudienceJoin pendingAudienceJoin = new LiveRtcManager.PendingAudienceJoin(this.generation, this.roomId, this.channel, this.token, this.appId, this.uid, this.hostUid);
                        // When a leave is needed, the join is stored as pendingJoin with
                        // joinPending set and the default channel is left. A DeferredGiftAction is
                        // then posted 800 ms later with this generation, room and channel.
                        // runPendingJoin runs the stored join only while its generation is still
                        // current.
                        if (needsLeave != 0) {
                            LiveRtcManager liveRtcManager8 = this.manager;
                            liveRtcManager8.pendingJoin = pendingAudienceJoin;
                            liveRtcManager8.joinPending = true;
                            rtcEngine.leaveChannel();
                            LiveRtcManager liveRtcManager9 = this.manager;
                            Handler handler = liveRtcManager9.mainHandler;
                            handler.postDelayed(new DeferredGiftAction(liveRtcManager9, this.generation, this.roomId, this.channel), 800L);
                        } else {
                            this.manager.executeJoinChannel(pendingAudienceJoin);
                        }
                    }
                } catch (Throwable e) {
                    if (AppConfig.debug) {
                        Log.e("LiveSDK.RTC", "startAudience failed", e);
                    } else {
                        Log.e("LiveSDK.RTC", "startAudience failed");
                    }
                    Function1<? super String, Unit> onJoinFailed = this.manager.onJoinFailed;
                    if (onJoinFailed != null) {
                        String message = e.getMessage();
                        onJoinFailed.invoke(message == null ? "rtc start failed" : message);
                    }
                    this.manager.leaveChannel();
                }
            }
        } else {
            // The room id goes only to the log; the callback receives a fixed text.
            String message = "channel/token empty room=" + this.roomId;
            Log.e("LiveSDK.RTC", message);
            Function1<? super String, Unit> onJoinFailed = this.manager.onJoinFailed;
            if (onJoinFailed != null) {
                onJoinFailed.invoke("rtc credentials missing");
            }
        }
        return Unit.INSTANCE;
    }
}
