/*
 * Adapts pager callbacks into actions on the LiveFeedController. It reads shared host state (view
 * mode, pager position, the stream pool, the pending-join and closed-room sets) and forwards
 * events to the host's optional callbacks, which are skipped when null. Drag start and end, drag
 * preloads and page settles also write to the static RtcPerfTrace timers and log timing lines. A
 * settle first resets those timers and then hands the page to host.settleAt.
 */
package com.zb.live.sdk.feed;

import kotlin.jvm.internal.Intrinsics;

import android.os.SystemClock;
import android.view.TextureView;

import container.RoomKind;
import feed.LiveFeedRoom;
import feed.RtcPerfTrace;
import logging.AppLog;
import live.player.LivePlayer;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;
import kotlin.text.StringsKt;

/** Forwards {@link LiveFeedPager.Listener} events to the {@link LiveFeedController}. */
public final class PagerEventRelay implements LiveFeedPager.Listener {
    public final LiveFeedController host;

    public PagerEventRelay(LiveFeedController host) {
        this.host = host;
    }

    @Override
    public void onItemTapped(LiveFeedRoom room) {
        // When no provider is set the mode is null, so taps always go through to onRoomSelected.
        RoomKind currentMode = host.viewModeProvider != null ? (RoomKind) host.viewModeProvider.invoke() : null;
        // Taps are ignored while a room is already shown.
        if (currentMode == RoomKind.ROOM) return;
        Function1 cb = host.onRoomSelected;
        if (cb != null) cb.invoke(room);
    }

    @Override
    public void onRefresh() {
        host.enterRecommend(false);
    }

    @Override
    public void onDragStateChanged(boolean dragging) {
        // The host's paused flag mirrors the drag state. Any pending preload is cancelled as soon
        // as a drag begins.
        host.paused = dragging;
        if (dragging) {
            host.cancelPreload();
        }
        RoomKind currentMode = host.viewModeProvider != null ? (RoomKind) host.viewModeProvider.invoke() : null;
        String mode = currentMode != null ? currentMode.name() : "-";
        LiveFeedPager pager = host.pager;
        int c = pager.currentIndex;
        float t = pager.dragOffset;
        boolean sc = pager.getScrollEnabled();
        if (RtcPerfTrace.getEnabled()) {
            String m = StringsKt.isBlank(mode) ? "-" : mode;
            String b = ' ' + RtcPerfTrace.elapsed();
            // The offset is truncated to an int, so 123.7 is logged as 123. Only the start line
            // includes the scroll-enabled flag.
            RtcPerfTrace.log((dragging ? "PAGER_DRAG_START idx=" + c + " offset=" + ((int) t) + " scroll=" + sc + " mode=" + m + b : "PAGER_DRAG_END idx=" + c + " offset=" + ((int) t) + " mode=" + m + b));
        }
        Function1 cb = host.onStateChanged;
        if (cb != null) cb.invoke(dragging);
    }

    @Override
    public void onPageOffset(int fromIndex, float v, int targetIndex, String targetRoomId) {
        Function4 p = host.onPageScroll;
        if (p != null) p.invoke(fromIndex, v, targetIndex, targetRoomId);
    }

    @Override
    public void onPreload(int dir, LiveFeedRoom target) {
        String rid = target.roomId;
        RtcPerfTrace.log("PAGER_DRAG_PRELOAD room=" + rid + " dir=" + dir + ' ' + RtcPerfTrace.elapsed());

        // In paid mode the target's pending join is dropped, and page states are re-applied so the
        // pages reflect the change at once.
        if (host.isPaidMode()) {
            host.pendingJoins.remove(rid);
            host.pager.applyPageStates();
        }
        int ts = target.ticketShowStatus;
        // Rooms with ticket status 2 or -1 are removed from the closed set before any preload
        // decision.
        if (ts == 2 || ts == -1) {
            host.closedRooms.remove(rid);
            host.pager.applyPageStates();
        }

        // A direction of 0 still runs the bookkeeping above but never preloads. Preloading also
        // needs a settled index (currentIndex >= 0) and RTC credentials on the target.
        if (dir == 0) return;
        if (host.currentIndex < 0) return;
        if (!target.hasRtcCredentials()) return;

        // Skip while the centered room (a different one) is still joining.
        LiveFeedRoom centerRoom = host.getCurrentRoom();
        String center = centerRoom != null ? centerRoom.roomId : null;
        // When the target is itself the centred room, this guard is bypassed and the preload goes
        // ahead.
        if (center != null && !Intrinsics.areEqual(center, rid)) {
            if (host.streamPool.isRoomJoining(center)) {
                RtcPerfTrace.logDualPreloadSkip(rid, "protect_wait_dual");
                AppLog.log("LiveFeed", "drag_preload_skip reason=protect_wait_dual center=" + center + " wanted=" + rid + " dir=" + dir);
                return;
            }
        }

        // Forward drags preload into page slot 2, backward drags into slot 0.
        int offset = (dir > 0) ? 2 : 0;
        TextureView view = host.pager.textureViewAt(offset);
        // The id passed to the pool is a direction label rather than the room id, for example
        // "drag_dir_-1" for a backward drag.
        String roomId = "drag_dir_" + dir;
        host.streamPool.preloadNext(target, view, roomId);
        AppLog.log("LiveFeed", "drag preload dir=" + dir + " room=" + rid);
    }

    @Override
    public void onPageRequested(int index, LiveFeedRoom room) {
        // A positive close timestamp is cleared and logged once, so the next settle does not log
        // it again.
        if (RtcPerfTrace.closedTimeMs > 0L) {
            RtcPerfTrace.closedTimeMs = 0L;
            RtcPerfTrace.log("ROOM_CLOSED phase=enter_post_reset reason=pager_settle " + RtcPerfTrace.elapsed());
        }
        String rid = room.roomId;
        RtcPerfTrace.enterTimeMs = SystemClock.elapsedRealtime();
        RtcPerfTrace.filterRoomId = rid;
        RtcPerfTrace.index = index;
        // The settle sequence is incremented and copied into seq, so both log lines below carry
        // the same number.
        RtcPerfTrace.closeSeq++;
        RtcPerfTrace.seq = RtcPerfTrace.closeSeq;
        // A preload for the same room keeps its preload/join times; everything else starts from zero.
        boolean currentCenter = Intrinsics.areEqual(RtcPerfTrace.currentRoom, rid);
        // currentRoom is compared before it is overwritten below. A room that was preloaded
        // (preloadTimeMs > 0) and is now settled keeps its preload and join times, so the joinAge
        // logged below is measured from that earlier preload.
        if (!currentCenter || RtcPerfTrace.preloadTimeMs <= 0) {
            RtcPerfTrace.preloadTimeMs = 0L;
            RtcPerfTrace.joinTimeMs = 0L;
            RtcPerfTrace.promoteTimeMs = 0L;
            RtcPerfTrace.firstFrameTimeMs = 0L;
            RtcPerfTrace.audioTimeMs = 0L;
            RtcPerfTrace.peelTimeMs = 0L;
        } else {
            RtcPerfTrace.promoteTimeMs = 0L;
            RtcPerfTrace.firstFrameTimeMs = 0L;
            RtcPerfTrace.audioTimeMs = 0L;
            RtcPerfTrace.peelTimeMs = 0L;
        }
        RtcPerfTrace.currentRoom = rid;
        RtcPerfTrace.log("PAGER_SETTLE seq=" + RtcPerfTrace.closeSeq + " index=" + index + " room=" + rid + " source=pager t=" + RtcPerfTrace.enterTimeMs);
        RtcPerfTrace.log("RTC_PERF phase=settle seq=" + RtcPerfTrace.seq + " room=" + rid
                + " preloadAge=" + RtcPerfTrace.formatElapsed(RtcPerfTrace.preloadTimeMs)
                + " joinAge=" + RtcPerfTrace.formatElapsed(RtcPerfTrace.joinTimeMs)
                + ' ' + RtcPerfTrace.elapsed());
        host.settleAt(index, room, false, null);
    }
}
