/*
 * Tracks one Agora connection slot per room, in insertion order, and ties each slot to at most one
 * TextureView through two identity maps that claimCanvas and leaveRoom keep in step; findCanvas is
 * the check that binding, audio unmute, readiness tests and snapshots rely on. Remote frames enter
 * through onRemoteFrame, which settles the uid, binds video and, only for activeRoomId, opens
 * audio after video via unmuteAudioAfterVideo. muteWarmRooms hard-mutes the other rooms and drops
 * them to a video-only subscription. Canvas switches, displacements and leaves bump the slot's
 * generation and clear its first-frame flag. Engine calls sit in try blocks, so their failures are
 * swallowed and local state still changes.
 */
package app.rtc;

import kotlin.jvm.internal.Intrinsics;

import android.os.Handler;
import android.util.Log;
import android.view.TextureView;

import config.AppConfig;
import app.player.FirstFrameKind;
import app.live.core.AppUtils;
import util.HashUtils;
import io.agora.rtc2.ChannelMediaOptions;
import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtc2.RtcConnection;
import io.agora.rtc2.RtcEngineEx;
import io.agora.rtc2.video.VideoCanvas;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class RtcSlotManager {
    /**
     * Mutable per-room record holding the connection, the expected host uid, the uid actually
     * rendered, join state and subscription flags. Its canvas field is only honoured when
     * findCanvas finds it matching both binder maps.
     */
    public static final class Slot {
        public final String roomId;
        public final String channel;
        public final RtcConnection connection;
        /**
         * Expected publisher uid; when set, isUidAllowed admits only this uid, and onRemoteFrame
         * and nudgeVideo fall back to it when no remote uid is known.
         */
        public int hostUid;
        public int localUid;
        public TextureView canvas = null;
        public RoomState state = RoomState.JOINING;
        /**
         * Uid currently bound for rendering; while unset, the per-user mute, volume and unbind
         * calls are skipped.
         */
        public int remoteUid = 0;
        public boolean firstFrameReceived = false;
        public boolean videoSubscribed = false;
        public boolean audioSubscribed = false;
        public IRtcEngineEventHandler eventHandler = null;
        /**
         * Bumped on each canvas change, displacement and leave; rebindCanvas captures it when
         * posting its delayed rebind.
         */
        public int generation = 0;
        /**
         * True when the slot's current canvas was last claimed for a different room; onRemoteFrame
         * passes it to AppUtils.isFirstFrameAccepted before revealing video.
         */
        public boolean recycled = false;

        public Slot(String roomId, String channel, RtcConnection connection, int hostUid, int localUid) {
            this.roomId = roomId;
            this.channel = channel;
            this.connection = connection;
            this.hostUid = hostUid;
            this.localUid = localUid;
        }
    }

    /**
     * Immutable view of a slot for callers. canvas is findCanvas's answer, so it is null once the
     * slot has lost its canvas, and joined is true only in the JOINED state.
     */
    public static final class SlotSnapshot {
        public final String roomId;
        public final String channel;
        public final int hostUid;
        public final int remoteUid;
        public final TextureView canvas;
        public final RtcConnection connection;
        public final boolean firstFrame;
        public final boolean joined;
        public final int localUid;

        public SlotSnapshot(String roomId, String channel, int hostUid, int remoteUid,
                     TextureView canvas, RtcConnection connection, boolean firstFrame,
                     boolean joined, int localUid) {
            this.roomId = roomId;
            this.channel = channel;
            this.hostUid = hostUid;
            this.remoteUid = remoteUid;
            this.canvas = canvas;
            this.connection = connection;
            this.firstFrame = firstFrame;
            this.joined = joined;
            this.localUid = localUid;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof SlotSnapshot)) return false;
            SlotSnapshot other = (SlotSnapshot) o;
            return Intrinsics.areEqual(roomId, other.roomId)
                    && Intrinsics.areEqual(channel, other.channel)
                    && hostUid == other.hostUid
                    && remoteUid == other.remoteUid
                    && Intrinsics.areEqual(canvas, other.canvas)
                    && Intrinsics.areEqual(connection, other.connection)
                    && firstFrame == other.firstFrame
                    && joined == other.joined
                    && localUid == other.localUid;
        }

        @Override
        public final int hashCode() {
            // roomId and connection must be non-null here, since only canvas is null-checked;
            // booleans contribute 1231 for true and 1237 for false, matching Boolean.hashCode.
            int result = roomId.hashCode() * 31;
            result = ((HashUtils.combineHash(channel, result, 31) + hostUid) * 31 + remoteUid) * 31;
            result = (result + (canvas == null ? 0 : canvas.hashCode())) * 31;
            return (((connection.hashCode() + result) * 31 + (firstFrame ? 1231 : 1237)) * 31
                    + (joined ? 1231 : 1237)) * 31 + localUid;
        }

        @Override
        public final String toString() {
            return "SlotSnapshot(roomId=" + roomId + ", channel=" + channel
                    + ", hostUid=" + hostUid + ", remoteUid=" + remoteUid
                    + ", textureView=" + canvas + ", connection=" + connection
                    + ", firstFrame=" + firstFrame + ", joined=" + joined
                    + ", localUid=" + localUid + ")";
        }
    }

    public final Handler handler;
    public final int slotLimit;
    public final Function2<String, String, Unit> eventLogger;
    public final Function1<String, Unit> logSink;
    /**
     * Called with room id and uid on the first accepted frame after firstFrameReceived was last
     * cleared; may be null.
     */
    public Function2<? super String, ? super Integer, Unit> firstFrameListener;
    public Function2<? super String, ? super Integer, Unit> fallbackListener;

    /**
     * One slot per room id. Insertion order matters: rebindCanvas moves the rebound room to the
     * end, and getInactiveRoomIds returns ids in this order.
     */
    public final LinkedHashMap<String, Slot> slotsByRoom;
    /**
     * Pair of identity maps, slot to canvas and canvas to slot, that claimCanvas and leaveRoom
     * edit together so each canvas has at most one owner.
     */
    public final CanvasOwnerMap<Slot, TextureView> canvasBinder;
    /**
     * Last room id that claimed each canvas. leaveRoom leaves entries in place, so a canvas reused
     * after its room left still counts as coming from a different room.
     */
    public final IdentityHashMap<TextureView, String> roomByCanvas;

    /**
     * Only this room may have remote audio opened; null means no room is active, and muteWarmRooms
     * then mutes every slot.
     */
    public String activeRoomId = null;
    /**
     * Stays null until nudgeVideo records an engine or outside code assigns it; the methods that
     * read it do nothing while it is null.
     */
    public RtcEngineEx engine = null;
    /**
     * Global gate: when false, unmuteAudioAfterVideo does nothing and muteAudioIfNeeded mutes
     * every slot it is given.
     */
    public boolean remoteAudioAllowed = true;

    public RtcSlotManager(Handler handler, RtcLogger eventLogger, Function1<String, Unit> logSink) {
        this.handler = handler;
        this.slotLimit = 3;
        this.eventLogger = eventLogger;
        this.logSink = logSink;
        this.slotsByRoom = new LinkedHashMap<>();
        this.canvasBinder = new CanvasOwnerMap<>();
        this.roomByCanvas = new IdentityHashMap<>();
        this.remoteAudioAllowed = true;
    }

    /**
     * With a host uid set, only that exact uid is admitted; with none set, every uid is. For
     * hostUid 1001, uid 1001 passes and uid 2002 fails.
     */
    public static boolean isUidAllowed(RtcSlotManager manager, Slot slot, int uid) {
        int hostUid = slot.hostUid;
        if (AppUtils.isNonZero(hostUid)) {
            return uid == slot.hostUid;
        }
        return true;
    }

    /**
     * Soft bind: points the slot's remote video at its owned canvas without clearing first. Does
     * nothing when there is no engine or findCanvas says the slot no longer owns a canvas; if the
     * engine call throws, nothing is logged.
     */
    public void bindRemoteVideo(Slot slot, int uid) {
        RtcEngineEx eng = this.engine;
        if (eng == null) return;
        TextureView view = findCanvas(slot);
        String roomId = slot.roomId;
        if (view == null) return;
        try {
            eng.setupRemoteVideoEx(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid), slot.connection);
            logSink.invoke("RTC_CANVAS_BIND path=ex room=" + roomId
                    + " active=" + (activeRoomId == null ? "" : activeRoomId)
                    + " uidMatch=" + (uid == slot.hostUid ? 1 : 0)
                    + " view=" + System.identityHashCode(view) + " hard=0");
            eventLogger.invoke("ex.bindVideo", "uid=" + uid + " room=" + roomId);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Makes this slot the sole owner of canvas and returns true when that canvas differs from the
     * slot's previous one. Example: slot A owns V and slot B, last on W, claims V; A is displaced
     * and unbound, B gets V with changed true, and B.recycled is true because roomByCanvas still
     * names A's room for V.
     */
    public boolean claimCanvas(RtcEngineEx eng, Slot slot, TextureView canvas) {
        final String newRoom = slot.roomId;
        final String prevRoom = roomByCanvas.get(canvas);
        // Compared against the last room recorded for this canvas, not the current owner, so the
        // result holds even after that room has left.
        final boolean comingFromDifferentRoom = prevRoom != null && !Intrinsics.areEqual(prevRoom, newRoom);

        // Keep the owner -> canvas and canvas -> owner maps in step
        final IdentityHashMap<Slot, TextureView> canvasByOwner = canvasBinder.ownerToCanvas;
        final IdentityHashMap<TextureView, Slot> ownerByCanvas = canvasBinder.canvasToOwner;
        final TextureView current = canvasByOwner.get(slot);
        final CanvasOwnerMap.Claim<Slot, TextureView> claim;
        // Already consistent in both directions: nothing to move and no one displaced.
        if (current == canvas && ownerByCanvas.get(canvas) == slot) {
            claim = new CanvasOwnerMap.Claim<>(current, null);
        } else {
            // Drop the reverse entry for this slot's old canvas only if it still points here, so
            // another owner's entry is not removed.
            if (current != null && ownerByCanvas.get(current) == slot) {
                ownerByCanvas.remove(current);
            }
            // put returns whoever held the canvas before; that owner loses its forward entry next.
            final Slot previousOwner = ownerByCanvas.put(canvas, slot);
            if (previousOwner != null && previousOwner != slot) {
                canvasByOwner.remove(previousOwner);
            }
            canvasByOwner.put(slot, canvas);
            claim = new CanvasOwnerMap.Claim<>(current, previousOwner);
        }

        final TextureView prevCanvas = claim.previousCanvas;
        // Identity comparison; a slot claiming its first canvas has null here, so changed is true.
        final boolean changed = ((TextureView) prevCanvas) != canvas;
        final Slot displaced = claim.displacedOwner;

        // The displaced slot is reset as if it had left the canvas: new generation, frame state
        // cleared and canvas dropped, so findCanvas returns null for it.
        if (displaced != null && displaced != slot) {
            displaced.generation++;
            displaced.firstFrameReceived = false;
            displaced.recycled = false;
            displaced.canvas = null;
            // Bind its remote uid to a null view so the engine stops drawing into the canvas now
            // owned by another room.
            if (AppUtils.isNonZero(displaced.remoteUid)) {
                try {
                    eng.setupRemoteVideoEx(new VideoCanvas(null, VideoCanvas.RENDER_MODE_HIDDEN, displaced.remoteUid),
                            displaced.connection);
                } catch (Throwable ignored) {
                }
            }
            logSink.invoke("RTC_CANVAS_RELEASE room=" + displaced.roomId
                    + " canvas=" + System.identityHashCode(canvas)
                    + " reason=reassigned_to_" + newRoom);
        }

        // Re-claiming the same canvas keeps firstFrameReceived and recycled; only a real switch
        // resets them, and recycled is set only if the canvas last served another room.
        if (changed) {
            slot.generation++;
            slot.firstFrameReceived = false;
            slot.recycled = comingFromDifferentRoom;
        }
        slot.canvas = canvas;

        // Recorded after comingFromDifferentRoom was computed, since that check must see the
        // previous room.
        roomByCanvas.put(canvas, newRoom);

        // Logged only when something moved; a no-op re-claim stays silent.
        if (changed || displaced != null) {
            logSink.invoke("RTC_CANVAS_CLAIM room=" + newRoom
                    + " canvas=" + System.identityHashCode(canvas)
                    + " changed=" + (changed ? 1 : 0));
        }
        return changed;
    }

    /**
     * Audio follows video: remote audio for the active room opens only once a first frame has
     * arrived, the slot still owns its canvas and remote audio is allowed globally.
     */
    public void unmuteAudioAfterVideo(Slot slot) {
        if (!Intrinsics.areEqual(activeRoomId, slot.roomId)) return;
        if (!remoteAudioAllowed) return;
        if (!slot.firstFrameReceived) return;
        if (findCanvas(slot) == null) return;
        if (slot.audioSubscribed) return;
        RtcEngineEx eng = this.engine;
        if (eng == null) return;
        // Subscribing sets audioSubscribed, so later frames stop at the audioSubscribed check
        // above.
        updateSubscription(eng, slot, true, "audio_after_video");
        // Per-user unmute and volume 100 need a known uid; the channel-wide unmute below runs
        // either way.
        if (AppUtils.isNonZero(slot.remoteUid)) {
            try {
                eng.muteRemoteAudioStreamEx(slot.remoteUid, false, slot.connection);
            } catch (Throwable ignored) {
            }
            setUserVolume(eng, slot, 100, "audio_after_video");
        }
        try {
            eng.muteAllRemoteAudioStreamsEx(false, slot.connection);
        } catch (Throwable ignored) {
        }
        logSink.invoke("RTC_AUDIO_AFTER_VIDEO room=" + slot.roomId + " uid=" + slot.remoteUid);
        logSink.invoke("RTC_AUDIO_READY room=" + slot.roomId + " uid=" + slot.remoteUid + " via=audio_after_video");
    }

    /**
     * Mutes when any of three holds: remote audio disabled globally, the slot is not the active
     * room, or its audio is not subscribed; otherwise leaves audio alone.
     */
    public void muteAudioIfNeeded(RtcEngineEx eng, Slot slot, String reason) {
        boolean shouldMuteAudioTarget = !remoteAudioAllowed
                || !Intrinsics.areEqual(activeRoomId, slot.roomId)
                || !slot.audioSubscribed;
        if (shouldMuteAudioTarget) {
            hardMuteAudio(eng, slot, reason);
        }
    }

    /**
     * Mutes on three levels, the single uid, its playback volume set to 0 and all remote streams
     * on the connection, each failing on its own; the per-uid steps need a known uid. Both logs
     * run even if every engine call failed.
     */
    public void hardMuteAudio(RtcEngineEx eng, Slot slot, String reason) {
        if (AppUtils.isNonZero(slot.remoteUid)) {
            try {
                eng.muteRemoteAudioStreamEx(slot.remoteUid, true, slot.connection);
            } catch (Throwable ignored) {
            }
            setUserVolume(eng, slot, 0, reason);
        }
        try {
            eng.muteAllRemoteAudioStreamsEx(true, slot.connection);
        } catch (Throwable ignored) {
        }
        eventLogger.invoke("ex.audioHardMute", "room=" + slot.roomId + " uid=" + slot.remoteUid + " phase=" + reason);
        logSink.invoke("RTC_EX_AUDIO_HARD_MUTE room=" + slot.roomId
                + " uid=" + slot.remoteUid + " phase=" + reason);
    }

    /**
     * Hard bind: first detaches the uid from any view, then attaches it to the owned canvas, so
     * the engine rebuilds the binding. A failure in the detach does not stop the attach.
     */
    public void bindVideoHard(Slot slot, int uid) {
        RtcEngineEx eng = this.engine;
        if (eng == null) return;
        TextureView view = findCanvas(slot);
        String roomId = slot.roomId;
        RtcConnection conn = slot.connection;
        if (view == null) return;
        try {
            eng.setupRemoteVideoEx(new VideoCanvas(null, VideoCanvas.RENDER_MODE_HIDDEN, uid), conn);
        } catch (Throwable ignored) {
        }
        try {
            eng.setupRemoteVideoEx(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid), conn);
            logSink.invoke("RTC_CANVAS_BIND path=ex room=" + roomId
                    + " active=" + (activeRoomId == null ? "" : activeRoomId)
                    + " uidMatch=" + (uid == slot.hostUid ? 1 : 0)
                    + " view=" + System.identityHashCode(view) + " hard=1");
            eventLogger.invoke("ex.hardBindVideo", "uid=" + uid + " room=" + roomId);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Ready means joined, first frame seen, video subscribed, canvas still owned and remote uid
     * known; any one missing gives false, as does an unknown room.
     */
    public boolean isRoomReady(String roomId) {
        Slot slot = slotsByRoom.get(roomId);
        if (slot == null) return false;
        return slot.state == RoomState.JOINED
                && slot.firstFrameReceived
                && slot.videoSubscribed
                && findCanvas(slot) != null
                && AppUtils.isNonZero(slot.remoteUid);
    }

    public boolean isRoomJoined(String roomId) {
        Slot slot = slotsByRoom.get(roomId);
        return (slot != null ? slot.state : null) == RoomState.JOINED;
    }

    public void leaveAllRooms(RtcEngineEx eng) {
        Set<String> roomIds = slotsByRoom.keySet();
        // Iterates over a copy because leaveRoom removes entries from slotsByRoom; iterating the
        // live key set would throw ConcurrentModificationException.
        for (String roomId : kotlin.collections.CollectionsKt.toList(roomIds)) {
            leaveRoom(eng, roomId, "leave_all");
        }
        // leaveRoom already clears it for its own room; this also clears an active id that had no
        // slot.
        activeRoomId = null;
    }

    /**
     * Removing the slot from slotsByRoom first makes findCanvas return null for it at once.
     * roomByCanvas is left as is. Engine calls come last and their failures are swallowed, so
     * local state is torn down even if they fail.
     */
    public void leaveRoom(RtcEngineEx eng, String roomId, String reason) {
        Slot slot = slotsByRoom.remove(roomId);
        if (slot == null) return;
        slot.state = RoomState.LEAVING;
        TextureView view = canvasBinder.ownerToCanvas.remove(slot);
        if (view != null) {
            // Clear the reverse entry only if this slot still owns the view; a view already
            // reassigned keeps its new owner.
            if (canvasBinder.canvasToOwner.get(view) == slot) {
                canvasBinder.canvasToOwner.remove(view);
            }
        }
        slot.generation++;
        slot.firstFrameReceived = false;
        slot.recycled = false;
        slot.canvas = null;
        if (Intrinsics.areEqual(activeRoomId, roomId)) {
            activeRoomId = null;
        }
        eventLogger.invoke("ex.leave", "room=" + roomId + " reason=" + reason);
        try {
            // Unbinding needs a known remote uid; the channel is left either way.
            if (AppUtils.isNonZero(slot.remoteUid)) {
                eng.setupRemoteVideoEx(new VideoCanvas(null, VideoCanvas.RENDER_MODE_HIDDEN, slot.remoteUid),
                        slot.connection);
            }
            eng.leaveChannelEx(slot.connection);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Handles a remote frame notice and returns true when it is accepted; the slot must be joined,
     * own a canvas and pass the recycled check.
     */
    public boolean onRemoteFrame(int uid, String roomId, String source) {
        Slot slot = slotsByRoom.get(roomId);
        if (slot == null) return false;
        if (slot.state != RoomState.JOINED) return false;
        TextureView view = findCanvas(slot);
        if (view == null) return false;
        // For a slot with recycled set, the result depends on AppUtils.isFirstFrameAccepted; a
        // rejection is logged and the frame ignored.
        if (!AppUtils.isFirstFrameAccepted(FirstFrameKind.SYNTHESIZED, slot.recycled)) {
            logSink.invoke("RTC_FRAME_REVEAL_BLOCK room=" + roomId + " via=" + source
                    + " reason=recycled_canvas");
            return false;
        }

        // A missing uid falls back to the known remote uid, then the host uid, else the frame is
        // rejected. Example: uid unset, remoteUid unset, hostUid 1001 resolves to 1001.
        int resolvedUid = uid;
        if (!AppUtils.isNonZero(resolvedUid)) {
            if (AppUtils.isNonZero(slot.remoteUid)) {
                resolvedUid = slot.remoteUid;
            } else if (AppUtils.isNonZero(slot.hostUid)) {
                resolvedUid = slot.hostUid;
            } else {
                return false;
            }
        }

        slot.remoteUid = resolvedUid;
        // Read before setting the flag, so the first-frame log and listener fire once until
        // something clears firstFrameReceived again.
        final boolean firstFrame = !slot.firstFrameReceived;
        slot.firstFrameReceived = true;
        // Binding runs on every accepted frame, not just the first.
        bindRemoteVideo(slot, resolvedUid);
        // Warm rooms stay muted; audio opens only for the active room.
        if (Intrinsics.areEqual(activeRoomId, roomId)) {
            unmuteAudioAfterVideo(slot);
        }
        if (firstFrame) {
            logSink.invoke("RTC_DUAL_FIRST_FRAME room=" + roomId
                    + " uid=" + resolvedUid + " via=" + source);
            Function2<? super String, ? super Integer, Unit> listener = firstFrameListener;
            if (listener != null) {
                listener.invoke(roomId, resolvedUid);
            }
        }
        return true;
    }

    /**
     * Every room except the active one, or every room when none is active, gets a hard mute and a
     * video-only subscription.
     */
    public void muteWarmRooms(RtcEngineEx eng) {
        String activeId = activeRoomId;
        for (Map.Entry<String, Slot> entry : slotsByRoom.entrySet()) {
            String roomId = entry.getKey();
            Slot slot = entry.getValue();
            if (activeId == null || !Intrinsics.areEqual(roomId, activeId)) {
                hardMuteAudio(eng, slot, "mute_warm");
                updateSubscription(eng, slot, false, "mute_warm");
            }
        }
    }

    /**
     * Tries to restart video for a joined room; returns false for an unknown or unjoined room or
     * when no uid can be found. It also records eng as this manager's engine, which later bind and
     * unmute calls need.
     */
    public boolean nudgeVideo(RtcEngineEx eng, String roomId) {
        Slot slot = slotsByRoom.get(roomId);
        if (slot == null) return false;
        if (slot.state != RoomState.JOINED) return false;
        this.engine = eng;
        // Restores the video subscription without changing the current audio choice.
        if (!slot.videoSubscribed) {
            updateSubscription(eng, slot, slot.audioSubscribed, "nudge_video");
        }
        // Known remote uid first, then host uid; the chosen one is stored as remoteUid.
        int uid = AppUtils.isNonZero(slot.remoteUid) ? slot.remoteUid
                : (AppUtils.isNonZero(slot.hostUid) ? slot.hostUid : 0);
        if (!AppUtils.isNonZero(uid)) return false;
        slot.remoteUid = uid;
        try {
            eng.muteRemoteVideoStreamEx(uid, false, slot.connection);
        } catch (Throwable ignored) {
        }
        bindVideoHard(slot, uid);
        logSink.invoke("RTC_NUDGE_VIDEO room=" + roomId + " uid=" + uid
                + " frame=" + (slot.firstFrameReceived ? 1 : 0));
        return true;
    }

    /**
     * Returns the canvas only if four things agree: the slot is still the one mapped for its room,
     * the binder maps it to a canvas, that canvas maps back to it, and slot.canvas is the same
     * object. Any mismatch gives null, which the bind, unmute, ready and snapshot paths treat as
     * no canvas.
     */
    public TextureView findCanvas(Slot slot) {
        Slot current = slotsByRoom.get(slot.roomId);
        if (current != slot) return null;
        TextureView candidate = canvasBinder.ownerToCanvas.get(slot);
        TextureView registered = (candidate == null || canvasBinder.canvasToOwner.get(candidate) != slot)
                ? null : candidate;
        if (registered == null) return null;
        if (slot.canvas != registered) return null;
        return registered;
    }

    /**
     * Claims texture for the room's slot and binds video to it; returns false when the room or
     * engine is missing or no remote uid is known yet, though the claim still happens in the last
     * case.
     */
    public boolean rebindCanvas(String roomId, TextureView texture, boolean force) {
        Slot slot = slotsByRoom.get(roomId);
        if (slot == null) return false;
        RtcEngineEx eng = this.engine;
        if (eng == null) return false;
        // Marks this room as most recently used in slotsByRoom order.
        moveSlotToEnd(roomId);
        // Computed before claimCanvas, which changes what findCanvas returns.
        final boolean same = findCanvas(slot) == texture;
        final boolean changed = claimCanvas(eng, slot, texture);
        if (!AppUtils.isNonZero(slot.remoteUid)) return false;
        // Skips rebinding only when not forced, the canvas was already owned and a frame has
        // already been shown.
        if (!force && same && slot.firstFrameReceived) {
            logSink.invoke("RTC_REBIND skip_same_canvas room=" + roomId);
            return true;
        }
        int uid = slot.remoteUid;
        try {
            RtcEngineEx currentEngine = this.engine;
            if (currentEngine != null) {
                currentEngine.muteRemoteVideoStreamEx(uid, false, slot.connection);
            }
        } catch (Throwable ignored) {
        }
        bindVideoHard(slot, uid);
        // After a real switch, one more bind is posted 48 ms later, with the generation, view and
        // uid taken at posting time.
        if (changed) {
            // Bind once more shortly after a canvas switch
            int rebindUid = slot.remoteUid;
            int gen = slot.generation;
            TextureView rebindView = findCanvas(slot);
            if (rebindView != null) {
                handler.postDelayed(new CanvasRebindTask(this, slot, gen, rebindView, rebindUid), 48L);
            }
        }
        if (force) {
            logSink.invoke("RTC_REBIND force room=" + roomId + " uid=" + slot.remoteUid + " same=" + (same ? 1 : 0));
        }
        return true;
    }

    public boolean hasFirstFrame(String roomId) {
        Slot slot = slotsByRoom.get(roomId);
        return slot != null && slot.firstFrameReceived;
    }

    public int getSlotUid(String roomId) {
        Slot slot = slotsByRoom.get(roomId);
        return slot != null ? slot.remoteUid : 0;
    }

    /**
     * Video is always auto-subscribed and audioOn chooses audio. The flags are updated even when
     * the engine call throws, in which case code stays -1 in the log; the stack trace is logged
     * only when AppConfig.debug is set.
     */
    public void updateSubscription(RtcEngineEx eng, Slot slot, boolean audioOn, String reason) {
        ChannelMediaOptions options = new ChannelMediaOptions();
        options.autoSubscribeVideo = true;
        options.autoSubscribeAudio = audioOn;
        int code = -1;
        try {
            code = eng.updateChannelMediaOptionsEx(options, slot.connection);
        } catch (Throwable e) {
            String message = "updateChannelMediaOptionsEx failed phase=" + reason;
            if (AppConfig.debug) {
                Log.e("LiveSDK.RTC", message, e);
            } else {
                Log.e("LiveSDK.RTC", message);
            }
            code = -1;
        }
        slot.videoSubscribed = true;
        slot.audioSubscribed = audioOn;
        eventLogger.invoke("ex.sub", "room=" + slot.roomId
                + " v=true a=" + audioOn
                + " phase=" + reason
                + " code=" + code);
    }

    /**
     * Needs a known remote uid; code stays -1 if the engine call throws, and both logs still run.
     */
    public void setUserVolume(RtcEngineEx eng, Slot slot, int volume, String reason) {
        if (!AppUtils.isNonZero(slot.remoteUid)) return;
        int code = -1;
        try {
            code = eng.adjustUserPlaybackSignalVolumeEx(slot.remoteUid, volume, slot.connection);
        } catch (Throwable ignored) {
        }
        eventLogger.invoke("ex.userVolume", "room=" + slot.roomId + " uid=" + slot.remoteUid
                + " volume=" + volume + " phase=" + reason + " code=" + code);
        logSink.invoke("RTC_EX_USER_VOLUME room=" + slot.roomId + " uid=" + slot.remoteUid
                + " volume=" + volume + " phase=" + reason + " code=" + code);
    }

    /**
     * Null for an unknown room; the canvas comes from findCanvas, not from slot.canvas.
     */
    public SlotSnapshot snapshotSlot(String roomId) {
        Slot slot = slotsByRoom.get(roomId);
        if (slot == null) return null;
        return new SlotSnapshot(
                slot.roomId,
                slot.channel,
                slot.hostUid,
                slot.remoteUid,
                findCanvas(slot),
                slot.connection,
                slot.firstFrameReceived,
                slot.state == RoomState.JOINED,
                slot.localUid
        );
    }

    /**
     * Removing and re-inserting moves the entry to the end of LinkedHashMap insertion order; an
     * unknown room is a no-op.
     */
    public void moveSlotToEnd(String roomId) {
        Slot slot = slotsByRoom.remove(roomId);
        if (slot == null) return;
        slotsByRoom.put(roomId, slot);
    }

    /**
     * Room ids other than activeRoomId, in slotsByRoom order; with no active room, all ids are
     * returned.
     */
    public ArrayList<String> getInactiveRoomIds() {
        Iterable<String> keys = slotsByRoom.keySet();
        ArrayList<String> result = new ArrayList<>();
        for (Object element : keys) {
            String roomId = (String) element;
            if (!Intrinsics.areEqual(roomId, activeRoomId)) {
                result.add(roomId);
            }
        }
        return result;
    }
}
