/*
 * Static helpers and an instance player drive feed video through the shared SdkRuntime.rtc
 * manager. The query methods classify a room's state by combining that manager's joined room id,
 * its joined flag, the feed manager's slot map and its loading, active and rendering checks. The
 * action methods either post tasks with runOnMain or call bindTexture, promoteRoom and
 * scheduleJoin directly. preloadNext warms a secondary room with a DualJoinTask, playPreview joins
 * the center room as primary (posting a leave first when forced), settleDualChannel tries
 * promotion after a swipe and then a leave-default fallback, and stopPlayback clears state and
 * posts an EngineDestroyAction. activeRoomId records the room last chosen for display, and
 * RtcPerfTrace fields are reset and logged along the way.
 */
package live.player;

import android.os.SystemClock;
import android.view.TextureView;

import kotlin.jvm.internal.Intrinsics;

import app.bridge.SdkRuntime;

import app.rtc.CancelWarmTask;
import app.rtc.DualJoinTask;
import app.rtc.EngineDestroyAction;
import app.rtc.LeaveDefaultTask;
import app.rtc.LeaveRoomTask;
import app.rtc.LiveRtcManager;
import app.rtc.ReattachFeedAction;

import feed.LiveFeedRoom;
import feed.RtcPerfTrace;

import logging.AppLog;

import kotlin.text.StringsKt;

/**
 * Feed video entry point (preview, preload, surface attach, teardown).
 *
 * <p>Public API:
 * <ul>
 *   <li>{@link #playPreview} — center slot preview</li>
 *   <li>{@link #preloadNext} — secondary slot warm-up</li>
 *   <li>{@link #attachView} — surface attach</li>
 *   <li>{@link #settleDualChannel} — promote the target room after a swipe</li>
 *   <li>{@link #activatePreloaded} — promote a preloaded room</li>
 *   <li>{@link #stopPlayback} — tear down playback</li>
 * </ul>
 */
public final class LivePlayer {

    /**
     * Written by playPreview, activatePreloaded and settleDualChannel and cleared to null by
     * stopPlayback; volatile so a write on one thread is seen by readers on another. Only
     * playPreview reads it, for its already-playing shortcut.
     */
    public volatile String activeRoomId;

    /** True when [room] has credentials and is active, preloaded or joining. */
    public static boolean isRoomInUse(LiveFeedRoom room) {
        // A room without credentials is never in use, whatever state the manager holds for its id.
        if (!room.hasRtcCredentials()) return false;
        LiveRtcManager rtc = SdkRuntime.rtc;
        String id = room.roomId;
        return rtc.isRoomActive(id) || isRoomPreloaded(id) || isRoomJoining(id);
    }

    public static void leaveCurrentRoom() {
        LiveRtcManager rtc = SdkRuntime.rtc;
        // joinedRoomId can be null (settleDualChannel checks for it), and the value is handed to
        // the task unchecked.
        final String roomId = rtc.joinedRoomId;
        rtc.runOnMain(new CancelWarmTask(rtc, roomId));
    }

    public static boolean isRoomPreloaded(String roomId) {
        Intrinsics.checkNotNullParameter(roomId, "roomId");
        // Preloaded means only that the feed manager holds a slot keyed by this id; it says
        // nothing about frames being rendered.
        return SdkRuntime.rtc.feedManager.slotsByRoom.containsKey(roomId);
    }

    public static boolean isRoomJoining(String roomId) {
        Intrinsics.checkNotNullParameter(roomId, "roomId");
        // Joining state is read from isRoomLoading. playPreview's wait branch relies on the same
        // check.
        return SdkRuntime.rtc.isRoomLoading(roomId);
    }

    public static boolean isRoomAvailable(String roomId) {
        Intrinsics.checkNotNullParameter(roomId, "roomId");
        // Joining or active rooms without frames or a slot do not count as available.
        return isRoomPlaying(roomId) || isRoomPreloaded(roomId);
    }

    /** True when [room] is the primary playback channel and the engine has frames. */
    public static boolean isPrimaryPlaying(LiveFeedRoom room) {
        Intrinsics.checkNotNullParameter(room, "room");
        LiveRtcManager rtc = SdkRuntime.rtc;
        final String roomId = room.roomId;
        // The id match and the joined flag must both hold; either one alone returns false.
        if (!Intrinsics.areEqual(rtc.joinedRoomId, roomId)) return false;
        if (!rtc.joined) return false;
        return isRoomPlaying(roomId);
    }

    /** True when [room] is preloaded, joining, active, or the joined primary with video. */
    public static boolean isRoomReady(LiveFeedRoom room) {
        Intrinsics.checkNotNullParameter(room, "room");
        if (isRoomPreloaded(room.roomId)) return true;
        if (isRoomJoining(room.roomId)) return true;
        if (SdkRuntime.rtc.isRoomActive(room.roomId)) return true;
        LiveRtcManager rtc = SdkRuntime.rtc;
        final String roomId = room.roomId;
        if (!Intrinsics.areEqual(rtc.joinedRoomId, roomId)) return false;
        if (!rtc.joined) return false;
        if (isRoomPlaying(roomId)) return true;
        // A joined primary with no rendered frames for this room still counts as ready when the
        // engine reports render-ready or hostActive is set.
        return rtc.isRenderReady() || rtc.hostActive;
    }

    public static boolean isRoomPlaying(String roomId) {
        Intrinsics.checkNotNullParameter(roomId, "roomId");
        return SdkRuntime.rtc.isRoomRendering(roomId);
    }

    /**
     * Preload [room] into a secondary slot on [view].
     * Skips (and traces why) when it cannot or need not be preloaded.
     */
    public static void preloadNext(LiveFeedRoom room, TextureView view, String reason) {
        Intrinsics.checkNotNullParameter(room, "room");
        Intrinsics.checkNotNullParameter(reason, "reason");
        // The guards run in a fixed order and each logs only its own skip reason, so a room
        // failing several checks is reported under the first one.
        if (!room.hasRtcCredentials()) {
            RtcPerfTrace.logDualPreloadSkip(room.roomId, "no_credentials");
            return;
        }
        if (view == null) {
            RtcPerfTrace.logDualPreloadSkip(room.roomId, "no_texture");
            return;
        }
        final String appId = SdkRuntime.tokenStore.agoraAppId;
        if (StringsKt.isBlank(appId)) {
            RtcPerfTrace.logDualPreloadSkip(room.roomId, "no_app_id");
            return;
        }
        // The room is already the joined primary, so a secondary join would duplicate it.
        if (Intrinsics.areEqual(SdkRuntime.rtc.joinedRoomId, room.roomId) && SdkRuntime.rtc.joined) {
            RtcPerfTrace.logDualPreloadSkip(room.roomId, "already_active");
            return;
        }
        // Already preloaded: only rebind the texture
        LiveRtcManager rtc = SdkRuntime.rtc;
        final String roomId = room.roomId;
        if (rtc.feedManager.slotsByRoom.containsKey(roomId)) {
            // Passes true here, unlike the joined branch below, which passes false.
            SdkRuntime.rtc.bindTexture(room.roomId, view, true);
            RtcPerfTrace.logDualPreloadSkip(room.roomId, "already_ready");
            return;
        }
        // Already joining or joined: rebind without joining again
        if (SdkRuntime.rtc.isRoomJoined(room.roomId)) {
            SdkRuntime.rtc.bindTexture(room.roomId, view, false);
            RtcPerfTrace.logDualPreloadSkip(room.roomId, "already_joining_or_joined");
            return;
        }
        // slotIdx is used only in the start log: "idle", "idle_next" and "drag_dir_1" give 2,
        // "drag_dir_-1" and "idle_prev" give 0, and any other reason leaves -1.
        int slotIdx = -1;
        switch (reason) {
            case "idle":
                slotIdx = 2;
                break;
            case "drag_dir_1":
                slotIdx = 2;
                break;
            case "drag_dir_-1":
                slotIdx = 0;
                break;
            case "idle_next":
                slotIdx = 2;
                break;
            case "idle_prev":
                slotIdx = 0;
                break;
            default:
                break;
        }
        final String preloadRoomId = room.roomId;
        long now = SystemClock.elapsedRealtime();
        // Preload timings restart for the session room or when no session runs; session timings only in the latter case.
        boolean sessionActive = RtcPerfTrace.enterTimeMs > 0L && RtcPerfTrace.currentRoom.length() > 0;
        boolean sameRoom = Intrinsics.areEqual(preloadRoomId, RtcPerfTrace.currentRoom);
        if (!sessionActive || sameRoom) {
            RtcPerfTrace.preloadRoomId = preloadRoomId;
            RtcPerfTrace.preloadTimeMs = now;
            RtcPerfTrace.joinTimeMs = 0L;
            if (!sessionActive) {
                RtcPerfTrace.firstFrameTimeMs = 0L;
                RtcPerfTrace.peelTimeMs = 0L;
                RtcPerfTrace.promoteTimeMs = 0L;
            }
        }
        RtcPerfTrace.log("DUAL_PRELOAD start room=" + preloadRoomId + " slot=" + slotIdx + " source=" + reason
                + " " + RtcPerfTrace.elapsed());
        RtcPerfTrace.log("RTC_PERF phase=preload_start seq=" + RtcPerfTrace.seq + " room=" + preloadRoomId
                + " source=" + reason + " t=" + now);
        AppLog.i("LivePlayer", "preloadNext room=" + room.roomId
                + " channel=" + room.rtcChannel
                + " texture=" + view.getWidth() + "x" + view.getHeight()
                + " available=" + view.isAvailable()
                + " source=" + reason);
        RtcPerfTrace.log("PLAYER_PRELOAD_NEXT room=" + room.roomId + " " + RtcPerfTrace.elapsed());
        LiveRtcManager rtc2 = SdkRuntime.rtc;
        final String roomId2 = room.roomId;
        final String rtcChannel = room.rtcChannel;
        final String rtcToken = room.rtcToken;
        final int rtcUid = room.rtcUid;
        final int hostUid = room.hostUid;
        // The room fields are copied into locals before posting, so the join runs later on the
        // main thread with the values read at this moment.
        rtc2.runOnMain(new DualJoinTask(rtc2, roomId2, view, appId, rtcUid, rtcChannel, rtcToken, hostUid));
    }

    /** Bind [textureView] to [room] when it is connected, the current primary room, or joined. */
    public static void attachView(LiveFeedRoom room, TextureView textureView) {
        Intrinsics.checkNotNullParameter(room, "room");
        // A null view is ignored silently, with no log or trace.
        if (textureView == null) return;
        final String roomId = room.roomId;
        // Checks run in order: a primary-connected room is bound directly. The joined primary room
        // that is not connected only has its surface reattached on the main thread. Any other room
        // is bound only if it is joined.
        if (SdkRuntime.rtc.isPrimaryConnected(roomId)) {
            SdkRuntime.rtc.bindTexture(roomId, textureView, false);
            return;
        }
        // Current primary room: reattach the surface only.
        if (Intrinsics.areEqual(SdkRuntime.rtc.joinedRoomId, roomId)) {
            LiveRtcManager rtc = SdkRuntime.rtc;
            rtc.runOnMain(new ReattachFeedAction(textureView, rtc));
            return;
        }
        if (!SdkRuntime.rtc.isRoomJoined(roomId)) return;
        SdkRuntime.rtc.bindTexture(roomId, textureView, false);
    }

    /**
     * Promote a preloaded or already-playing Dual-Channel room to primary.
     */
    public boolean activatePreloaded(LiveFeedRoom room) {
        Intrinsics.checkNotNullParameter(room, "room");
        if (!room.hasRtcCredentials()) return false;
        // A successful promotion makes the room primary at once and skips every fallback check
        // below.
        boolean switched = SdkRuntime.rtc.promoteRoom(room.roomId);
        if (switched) {
            activeRoomId = room.roomId;
            RtcPerfTrace.logPlayerPromote2(room.roomId, true);
            AppLog.i("LivePlayer", "activatePreloaded switch_sub room=" + room.roomId);
            return true;
        }
        RtcPerfTrace.logPlayerPromote2(room.roomId, false);
        // Without a promotion, success is possible only if this room is already the joined
        // primary.
        if (!Intrinsics.areEqual(SdkRuntime.rtc.joinedRoomId, room.roomId) || !SdkRuntime.rtc.joined) {
            return false;
        }
        activeRoomId = room.roomId;
        if (SdkRuntime.rtc.isRoomRendering(room.roomId)) {
            AppLog.i("LivePlayer", "activatePreloaded hit room=" + room.roomId);
            return true;
        }
        // Returns true with no frames yet when the primary is connected or the room is active,
        // since a frame is expected.
        if (SdkRuntime.rtc.isPrimaryConnected(room.roomId) || SdkRuntime.rtc.isRoomActive(room.roomId)) {
            AppLog.i("LivePlayer", "activatePreloaded pending_frame room=" + room.roomId);
            return true;
        }
        AppLog.i("LivePlayer", "activatePreloaded rejoin room=" + room.roomId + " (surface missing)");
        // activeRoomId stays set to this room even though false is returned.
        return false;
    }

    /**
     * Start preview on the center TextureView.
     * [forcePrimary] — skip the dual-channel shortcuts and join as primary.
     */
    public void playPreview(LiveFeedRoom room, TextureView centerTextureView, boolean forcePrimary) {
        Intrinsics.checkNotNullParameter(room, "room");
        if (!room.hasRtcCredentials()) {
            AppLog.w("LivePlayer", "skip preview — missing rtc credentials room=" + room.roomId, null);
            return;
        }
        final String appId = SdkRuntime.tokenStore.agoraAppId;
        if (StringsKt.isBlank(appId)) {
            AppLog.e("LivePlayer", "agora appId missing", null);
            return;
        }
        if (centerTextureView == null) {
            AppLog.e("LivePlayer", "playPreview requires center slot TextureView room=" + room.roomId, null);
            return;
        }
        // The shortcut applies only when this player already chose the room and the engine is
        // joined. Without render readiness, control falls through and may rejoin.
        if (!forcePrimary && Intrinsics.areEqual(activeRoomId, room.roomId) && SdkRuntime.rtc.joined) {
            if (SdkRuntime.rtc.isRenderReady()) {
                AppLog.i("LivePlayer", "already playing room=" + room.roomId);
                return;
            }
            AppLog.i("LivePlayer", "rejoin preview room=" + room.roomId + " (joined but no video surface)");
        }

        if (!forcePrimary && SdkRuntime.rtc.isRoomJoined(room.roomId)) {
            if (SdkRuntime.rtc.isRoomActive(room.roomId)) {
                // Promotion here is tried only for an active room; a room that is joined but not
                // active goes straight to the loading check.
                if (SdkRuntime.rtc.promoteRoom(room.roomId)) {
                    activeRoomId = room.roomId;
                    RtcPerfTrace.logPlayerPromote2(room.roomId, true);
                    // The center view is bound through attachView, which picks a direct bind or a
                    // reattach depending on the room's state after promotion.
                    attachView(room, centerTextureView);
                    AppLog.i("LivePlayer", "playPreview switch_sub room=" + room.roomId);
                    return;
                }
            }
            // The room is marked active and nothing is joined, so the dual join already in
            // progress is left to finish.
            if (SdkRuntime.rtc.isRoomLoading(room.roomId)) {
                activeRoomId = room.roomId;
                AppLog.i("LivePlayer", "playPreview wait dual room=" + room.roomId);
                return;
            }
        }

        // Forcing bypasses both shortcuts above and posts a leave for this room before the primary
        // join is scheduled.
        if (forcePrimary) {
            LiveRtcManager rtc = SdkRuntime.rtc;
            final String roomId = room.roomId;
            rtc.runOnMain(new LeaveRoomTask(rtc, roomId));
        }
        AppLog.i("LivePlayer", "playPreview room=" + room.roomId
                + " channel=" + room.rtcChannel
                + " texture=" + centerTextureView.getWidth() + "x" + centerTextureView.getHeight()
                + " available=" + centerTextureView.isAvailable()
                + " forcePrimary=" + forcePrimary);
        activeRoomId = room.roomId;
        LiveRtcManager rtc = SdkRuntime.rtc;
        final String roomId = room.roomId;
        final String rtcChannel = room.rtcChannel;
        final String rtcToken = room.rtcToken;
        final int rtcUid = room.rtcUid;
        final int hostUid = room.hostUid;
        rtc.log("RTC_PREVIEW_START room=" + roomId + " ch=" + rtcChannel);
        // The center view is stored on the manager before scheduleJoin; stopPlayback sets it back
        // to null.
        rtc.feedTexture = centerTextureView;
        rtc.scheduleJoin(roomId, rtcChannel, rtcToken, appId, rtcUid, hostUid);
    }

    /**
     * Make [room] the playing room after a swipe settles.
     *
     * @return true when target should display now (promote hit or already rendering)
     */
    public boolean settleDualChannel(LiveFeedRoom room) {
        Intrinsics.checkNotNullParameter(room, "room");
        // Captured before any activation so the audit can show which room was primary before this
        // settle; null becomes "".
        String primaryRoomBefore = SdkRuntime.rtc.joinedRoomId;
        if (primaryRoomBefore == null) primaryRoomBefore = "";
        boolean switched = false;
        // The first attempt runs only for rooms already in use.
        if (isRoomInUse(room)) {
            switched = activatePreloaded(room);
        }
        final String roomId = room.roomId;
        final String primary = SdkRuntime.rtc.joinedRoomId;
        final boolean targetOnEx = SdkRuntime.rtc.isRoomJoined(roomId);
        // This branch only logs an audit when another room still renders as primary; it changes no
        // state.
        if (primary != null && !Intrinsics.areEqual(primary, roomId)
                && SdkRuntime.rtc.isRoomRendering(primary)) {
            AppLog.i("LivePlayer", "prepareSettle keep stale primary=" + primary
                    + " target=" + roomId + " targetInEx=" + targetOnEx + " until physical target frame");
            String otherRoom = SdkRuntime.rtc.pickOtherRoom();
            // Trailing argument is the default-parameter mask.
            RtcPerfTrace.logVideoAudit$default(RtcPerfTrace.INSTANCE, "prepare_settle_keep", null, 0, roomId, primary,
                    otherRoom != null ? otherRoom : "", true, false,
                    "action=join_or_promote_ex targetInEx=" + targetOnEx, 326);
        }
        if (!switched) {
            // Reached when the room was not in use or the first attempt failed, so
            // activatePreloaded can run twice for one settle.
            switched = activatePreloaded(room);
        }
        // Fallback: the target is active but another room is still primary, so the default channel
        // is left and the target is promoted.
        if (!switched && !isRoomPlaying(room.roomId)) {
            final String primaryNow = SdkRuntime.rtc.joinedRoomId;
            if (SdkRuntime.rtc.isRoomActive(room.roomId)
                    && primaryNow != null && !Intrinsics.areEqual(primaryNow, room.roomId)) {
                AppLog.i("LivePlayer", "settleDualChannel stale primary=" + primaryNow
                        + " target=" + room.roomId + " — keep Ex + switch_sub");
                LiveRtcManager rtc = SdkRuntime.rtc;
                rtc.runOnMain(new LeaveDefaultTask(rtc));
                // promoteRoom is called right away on the calling thread, while the leave posted
                // just before runs later on the main thread.
                if (SdkRuntime.rtc.promoteRoom(room.roomId)) {
                    activeRoomId = room.roomId;
                    RtcPerfTrace.logPlayerPromote2(room.roomId, true);
                    switched = true;
                }
            }
        }
        final String auditRoomId = room.roomId;
        final String currentPrimary = SdkRuntime.rtc.joinedRoomId;
        final String pPrimary = currentPrimary != null ? currentPrimary : "";
        final String otherNow = SdkRuntime.rtc.pickOtherRoom();
        final String pExtra = otherNow != null ? otherNow : "";
        // joinedRoomId is read a second time here; if it is null, the primary-playing audit flag
        // is false.
        final String rPrimary = SdkRuntime.rtc.joinedRoomId;
        RtcPerfTrace.logVideoAudit$default(RtcPerfTrace.INSTANCE, "settle_dual_channel", null, 0, auditRoomId, pPrimary, pExtra,
                rPrimary != null ? isRoomPlaying(rPrimary) : false, isRoomPlaying(room.roomId), "promoted=" + switched + " primaryBefore=" + primaryRoomBefore + " warms=" + SdkRuntime.rtc.feedManager.getInactiveRoomIds().size(), 70);
        // True when a promotion succeeded or the target is already rendering, even if no promotion
        // happened.
        return switched || isRoomPlaying(room.roomId);
    }

    public void stopPlayback() {
        activeRoomId = null;
        LiveRtcManager rtc = SdkRuntime.rtc;
        // The started flag is read before anything is torn down, and its negation is passed to the
        // destroy action.
        final boolean engineActive = rtc.started;
        rtc.feedTexture = null;
        // Called after the texture is cleared and before the destroy action is posted.
        rtc.nextJoinGen();
        rtc.runOnMain(new EngineDestroyAction(rtc, !engineActive));
    }
}
