/*
 * Debug-only tracing of live-room switching and playback timing, where every line goes through log
 * and reaches the Android log under tag FeedAccept only when AppLog.debuggable is true. Timestamps
 * are SystemClock.elapsedRealtime milliseconds held in volatile static fields, with zero or less
 * meaning not yet recorded, and derived durations come out as -1 when either end is missing.
 * logFirstFrame records the first frame and calls logCoverPeel, which records the peel once and
 * calls logPerfSummary to classify the timeline against enterTimeMs. The $default methods replace
 * each argument whose mask bit is set with an empty string, -1 or false.
 */
package feed;

import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;


import android.os.SystemClock;
import android.util.Log;


import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.collections.CollectionsKt;
import logging.AppLog;
import kotlin.ranges.RangesKt;

public final class RtcPerfTrace {
    /**
     * Baseline for since, elapsedSinceEnter and elapsed; while it is 0 they report -1.
     */
    public static volatile long enterTimeMs;
    /**
     * Printed as seq in the closed-UI METRIC line.
     */
    public static volatile int closeSeq;
    /**
     * Set by logEnterPostStart and cleared after an h5_closed_ui close; logRoomClosed measures
     * postDt from it.
     */
    public static volatile long closedTimeMs;
    /**
     * Printed as seq in the RTC_PERF and METRIC summary lines.
     */
    public static volatile int seq;
    public static volatile long preloadTimeMs;
    public static volatile long joinTimeMs;
    public static volatile long promoteTimeMs;
    /**
     * Written only while it is 0, by logFirstFrame; logCoverPeel and logPerfSummary read it.
     */
    public static volatile long firstFrameTimeMs;
    public static volatile long audioTimeMs;
    /**
     * Once positive, logCoverPeel returns at once, so only the first peel is logged and
     * summarized.
     */
    public static volatile long peelTimeMs;

    /**
     * The $default methods take it as their first argument without using it; it is also the
     * receiver needed for logH5Event, the only instance method.
     */
    public static final RtcPerfTrace INSTANCE = new RtcPerfTrace();
    /**
     * When non-empty, logFirstFrame ignores frames from every other room.
     */
    public static volatile String filterRoomId = "";
    public static volatile int index = -1;
    /**
     * logFirstFrame fills it only while it is empty, so the first room to show a frame keeps it.
     */
    public static volatile String currentRoom = "";
    // Room of the last neighbour preload (LivePlayer.preloadNext).
    public static volatile String preloadRoomId = "";

    // Bits of mask mark the arguments that take their default value.
    public static void logRoomSwitch$default(RtcPerfTrace trace, String phase, int idx, String targetRoomId, String sessionRoomId, String rtcRoomId, int gen, String selectedList, String extra, int mask) {
        String streamRoomId;
        // When bit 8 is set, stream is empty and prints as '-', which is what logRoomSwitch always
        // asks for.
        if ((mask & 8) != 0) {
            streamRoomId = "";
        } else {
            streamRoomId = null;
        }
        if ((mask & 16) != 0) {
            sessionRoomId = "";
        }
        if ((mask & 32) != 0) {
            rtcRoomId = "";
        }
        if ((mask & 64) != 0) {
            gen = -1;
        }
        if ((mask & 128) != 0) {
            selectedList = "";
        }
        if ((mask & 256) != 0) {
            extra = "";
        }
        // Blank room ids and a negative gen print as '-'. Example: logRoomSwitch("settle", 3,
        // "r9", "", "r9", 2, "a,*r9", "x") gives ROOM_SWITCH phase=settle idx=3 target=r9 stream=-
        // session=- rtc=r9 gen=2 list=[a,*r9] x dt=…ms.
        log(new StringBuilder("ROOM_SWITCH phase=").append(phase).append(" idx=").append(idx).append(" target=").append(targetRoomId)
                .append(" stream=").append(StringsKt.isBlank(streamRoomId) ? "-" : streamRoomId).append(" session=")
                .append(StringsKt.isBlank(sessionRoomId) ? "-" : sessionRoomId).append(" rtc=").append(StringsKt.isBlank(rtcRoomId) ? "-" : rtcRoomId).append(" gen=")
                .append(gen >= 0 ? (Object) Integer.valueOf(gen) : "-").append(" list=[").append(selectedList).append("] ")
                .append(extra).append(' ').append(elapsed()).toString());
    }

    // Plain form for Kotlin callers: no stream room (mask bit 8).
    public static void logRoomSwitch(String phase, int idx, String targetRoomId, String sessionRoomId, String rtcRoomId, int gen, String selectedList, String extra) {
        logRoomSwitch$default(INSTANCE, phase, idx, targetRoomId, sessionRoomId, rtcRoomId, gen, selectedList, extra, 8);
    }

    public static void logSlotCover(String roomId, String reason, int slot, boolean reveal) {
        log("SLOT_COVER slot=" + slot + " room=" + roomId + " reveal=" + reveal + " reason=" + reason + " " + elapsed());
        // Only a reveal of slot 1 counts as the cover peel; reason "ready" becomes
        // slot_center_ready.
        if (reveal && slot == 1) {
            logCoverPeel("slot_center_".concat(reason));
        }
    }

    public static void logTouchGesture(String phase, String detail) {
        // Checking the flag first skips building the string when tracing is off.
        if (!getEnabled()) {
            return;
        }
        log("TOUCH_GESTURE phase=" + phase + " " + detail);
    }

    public static void logVideoAudit(String phase, String navCtx, int idx, String targetRoom, String primaryRtc, String secondaryRtc, String sessionRoom, boolean primaryVideo, boolean targetVideo, String extra) {
        if (!getEnabled()) {
            return;
        }
        boolean hasTarget = !StringsKt.isBlank(targetRoom);
        int sessionMismatch = 0;
        // A primary RTC on another room counts as a mismatch only while it carries video.
        int rtcMismatch = hasTarget && !StringsKt.isBlank(primaryRtc) && !Intrinsics.areEqual(primaryRtc, targetRoom) && primaryVideo ? 1 : 0;
        if (!StringsKt.isBlank(targetRoom) && !StringsKt.isBlank(sessionRoom) && !Intrinsics.areEqual(sessionRoom, targetRoom)) {
            sessionMismatch = 1;
        }
        ArrayList<String> flags = new ArrayList<>();
        if (rtcMismatch != 0) {
            flags.add("RTC≠TARGET");
        }
        if (sessionMismatch != 0) {
            flags.add("SESSION≠TARGET");
        }
        // A limit of -1 joins every flag. Example: target r2, primary r1 with primaryVideo true
        // and session r2 yields flags=RTC≠TARGET; with no flags the part is left out.
        String joined = CollectionsKt.joinToString(flags, ",", "", "", -1, "...", null);
        String flagsText = joined.length() == 0 ? "" : " flags=".concat(joined);
        log(new StringBuilder("VIDEO_AUDIT phase=").append(phase).append(" ctx=").append(StringsKt.isBlank(navCtx) ? "-" : navCtx).append(" idx=")
                .append(idx).append(" target=").append(targetRoom).append(" primary=").append(primaryRtc).append(" secondary=").append(secondaryRtc)
                .append(" session=").append(sessionRoom).append(" primaryVideo=").append(primaryVideo).append(" targetVideo=").append(targetVideo)
                .append(flagsText).append(!StringsKt.isBlank(extra) ? " ".concat(extra) : "").append(' ').append(elapsed()).toString());
    }

    // Bits of mask mark the arguments that take their default value.
    public static void logVideoAudit$default(RtcPerfTrace trace, String phase, String navCtx, int idx, String targetRoom, String primaryRtc, String secondaryRtc, boolean primaryVideo, boolean targetVideo, String extra, int mask) {
        // Bits 2 through 512 replace, in order, ctx, idx, target, primary, secondary, session,
        // primaryVideo, targetVideo and extra with "", -1 or false.
        String ctx = (mask & 2) != 0 ? "" : navCtx;
        int idxValue = (mask & 4) != 0 ? -1 : idx;
        String target = (mask & 8) != 0 ? "" : targetRoom;
        String primary = (mask & 16) != 0 ? "" : primaryRtc;
        String secondary = (mask & 32) != 0 ? "" : secondaryRtc;
        String sessionRoom = (mask & 64) != 0 ? "" : null;
        boolean primaryVideoValue = (mask & 128) != 0 ? false : primaryVideo;
        boolean targetVideoValue = (mask & 256) != 0 ? false : targetVideo;
        String extraValue = (mask & 512) != 0 ? "" : extra;
        logVideoAudit(phase, ctx, idxValue, target, primary, secondary, sessionRoom, primaryVideoValue, targetVideoValue, extraValue);
    }

    public static String formatElapsed(long timeMs) {
        // Example: timeMs 1000 with the clock at 1450 gives "450ms"; an unset time gives "-".
        if (timeMs <= 0L) {
            return "-";
        }
        return SystemClock.elapsedRealtime() - timeMs + "ms";
    }

    public static long elapsedBetween(long start, long end) {
        // Example: start 200 and end 650 give 450, and either end unset gives -1; the result isn't
        // clamped, so an end before the start comes out negative.
        if (start > 0L && end > 0L) {
            return end - start;
        }
        return -1L;
    }

    public static long since(long timeMs) {
        if (timeMs > 0L && enterTimeMs > 0L) {
            return timeMs - enterTimeMs;
        }
        return -1L;
    }

    public static void logCoordEnter(String roomId, boolean isSwitch, boolean upgradedInPlace) {
        log("COORD_ENTER room=" + roomId + " switch=" + isSwitch + " upgradedInPlace=" + upgradedInPlace + " t="
                + SystemClock.elapsedRealtime());
    }

    public static void logCoordEnterDropped(String roomId, String reason) {
        log("COORD_ENTER_DROPPED room=" + roomId + " reason=" + reason + " t=" + SystemClock.elapsedRealtime());
    }

    public static void logCoordSessionOnly(String roomId, boolean isSwitch) {
        log("COORD_SESSION_ONLY room=" + roomId + " switch=" + isSwitch + " t=" + SystemClock.elapsedRealtime());
    }

    public static long elapsedSinceEnter() {
        if (enterTimeMs <= 0L) {
            return -1L;
        }
        return SystemClock.elapsedRealtime() - enterTimeMs;
    }

    public static String elapsed() {
        // Before any enter time is set, this reads dt=-1ms.
        return "dt=" + elapsedSinceEnter() + "ms";
    }

    public static void logDualPreloadSkip(String roomId, String reason) {
        log("DUAL_PRELOAD skip room=" + roomId + " reason=" + reason + " " + elapsed());
    }

    /**
     * The first matching case wins. SMOOTH needs peel and frame both within [0, 300) ms of enter.
     * AUDIO_NO_FRAME means audio is known but no frame. FRAME_NO_PEEL means a frame is known but
     * no peel. Next, with both values below 500 (missing ones count as -1), the result is OK if a
     * peel exists, otherwise PENDING. Anything else is SLOW. Example: frame 350 and peel 420 give
     * OK; frame 600 and peel 650 give SLOW.
     */
    public static void logPerfSummary(String trigger) {
        long settleToFrame = since(firstFrameTimeMs);
        long settleToAudio = since(audioTimeMs);
        long settleToPeel = since(peelTimeMs);
        String fluency;
        if (0L <= settleToPeel && settleToPeel < 300L && 0L <= settleToFrame && settleToFrame < 300L) {
            fluency = "SMOOTH";
        } else if (settleToAudio >= 0L && settleToFrame < 0L) {
            fluency = "AUDIO_NO_FRAME";
        } else if (settleToFrame >= 0L && settleToPeel < 0L) {
            fluency = "FRAME_NO_PEEL";
        } else if (settleToPeel < 500L && settleToFrame < 500L) {
            if (settleToPeel >= 0L) {
                fluency = "OK";
            } else {
                fluency = "PENDING";
            }
        } else {
            fluency = "SLOW";
        }
        long promoteToAudio = elapsedBetween(promoteTimeMs, audioTimeMs);
        long audioAfterFrame;
        // Negative when audio started before the first frame, and -1 when either is missing.
        if (settleToAudio >= 0L && settleToFrame >= 0L) {
            audioAfterFrame = settleToAudio - settleToFrame;
        } else {
            audioAfterFrame = -1L;
        }
        log(new StringBuilder("RTC_PERF phase=summary trigger=").append(trigger).append(" seq=").append(seq).append(" room=").append(currentRoom)
                .append(" fluency=").append(fluency).append(" settleToFrame=").append(settleToFrame).append("ms settleToAudio=")
                .append(settleToAudio).append("ms settleToPeel=").append(settleToPeel).append("ms promoteToAudio=").append(promoteToAudio)
                .append("ms audioAfterFrame=").append(audioAfterFrame).append("ms preloadToJoin=").append(elapsedBetween(preloadTimeMs, joinTimeMs))
                .append("ms preloadToFrame=").append(elapsedBetween(preloadTimeMs, firstFrameTimeMs)).append("ms promoteToFrame=").append(elapsedBetween(promoteTimeMs, firstFrameTimeMs))
                .append("ms").toString());
        // Repeats the key figures as a METRIC line with snake_case keys.
        log("METRIC fluency=" + fluency + " settle_to_frame_ms=" + settleToFrame + " settle_to_audio_ms=" + settleToAudio + " settle_to_peel_ms="
                + settleToPeel + " promote_to_audio_ms=" + promoteToAudio + " audio_after_frame_ms=" + audioAfterFrame + " seq=" + seq + " room=" + currentRoom);
    }

    public static void logEnterRoomSeamless(String roomId) {
        log(new StringBuilder("ENTER_ROOM source=seamless room=").append(roomId).append(" t=").append(SystemClock.elapsedRealtime())
                .toString());
    }

    public static String extractParam(String text, String key) {
        // Matches the first occurrence anywhere, case-sensitively, so key "room=" also matches
        // inside "myroom=". Example: text "a=1 room=r7 x=2" with key "room=" gives "r7", and a
        // missing key gives "".
        int keyStart = StringsKt.indexOf(text, key, 0, false);
        if (keyStart < 0) {
            return "";
        }
        int valueStart = key.length() + keyStart;
        int valueEnd = StringsKt.indexOf(text, ' ', valueStart, false);
        return text.substring(valueStart, valueEnd < 0 ? text.length() : valueEnd);
    }

    public static void logFeedTabResumedSkip(String reason) {
        log("FEED_TAB_RESUMED_SKIP reason=" + reason + " " + elapsed());
    }

    public static void logFeedVisibility(boolean visible) {
        log("FEED_VISIBILITY visible=" + visible + " " + elapsed());
    }

    /**
     * Tracing is on exactly when AppLog.debuggable is true.
     */
    public static boolean getEnabled() {
        return AppLog.debuggable;
    }

    public static void log(String message) {
        if (!getEnabled()) {
            return;
        }
        if (AppLog.debuggable) {
            Log.i("FeedAccept", AppLog.format(message));
        }
    }

    public static void logCoverPeel(String reason) {
        if (peelTimeMs > 0L) {
            return;
        }
        peelTimeMs = SystemClock.elapsedRealtime();
        // Any figure whose event hasn't happened, or whose enter time is missing, prints as -1.
        log("RTC_PERF phase=cover_peel seq=" + seq + " room=" + currentRoom + " reason=" + reason + " settleToPeel=" + since(peelTimeMs)
                + "ms frameToPeel=" + elapsedBetween(firstFrameTimeMs, peelTimeMs) + "ms audioToPeel=" + elapsedBetween(audioTimeMs, peelTimeMs) + "ms");
        logPerfSummary("cover_peel");
    }

    public static void logFirstFrame(String roomId, String reason) {
        // Frames from other rooms are dropped before they can set currentRoom or any timestamp.
        if (filterRoomId.length() > 0 && !Intrinsics.areEqual(roomId, filterRoomId)) {
            return;
        }
        if (currentRoom.length() == 0) {
            currentRoom = roomId;
        }
        long now = SystemClock.elapsedRealtime();
        // Only the first frame is timed and logged; audioBeforeFrame=0 is printed as a fixed
        // value.
        if (firstFrameTimeMs <= 0L) {
            firstFrameTimeMs = now;
            log("RTC_PERF phase=first_frame seq=" + seq + " room=" + roomId + " uid=0 grade=ready_on_settle settleToFrame="
                    + since(firstFrameTimeMs) + "ms preloadToFrame=" + elapsedBetween(preloadTimeMs, firstFrameTimeMs) + "ms joinToFrame=" + elapsedBetween(joinTimeMs, firstFrameTimeMs) + "ms promoteToFrame="
                    + elapsedBetween(promoteTimeMs, firstFrameTimeMs) + "ms audioBeforeFrame=0 reason=" + reason);
        }
        // Runs for every accepted frame, so a later frame still triggers the peel if none was
        // recorded; logCoverPeel ignores repeats itself.
        logCoverPeel(reason);
    }

    public static void logPlayerActivatePreload(String roomId) {
        log("PLAYER_ACTIVATE_PRELOAD room=" + roomId + " hit=true " + elapsed());
    }

    public static void logPlayerPlayPreview(String roomId, String note) {
        log("PLAYER_PLAY_PREVIEW room=" + roomId + " note=" + note + " " + elapsed());
    }

    public static void logPlayerPromote2(String roomId, boolean hit) {
        log("PLAYER_PROMOTE_SECONDARY room=" + roomId + " hit=" + hit + " " + elapsed());
    }

    public static void logEnterPostStart(String roomId) {
        // Starts the interval that the next logRoomClosed reports as postDt.
        closedTimeMs = SystemClock.elapsedRealtime();
        log(new StringBuilder("ROOM_CLOSED phase=enter_post_start room=").append(roomId).append(" t=").append(closedTimeMs).append(' ')
                .append(elapsed()).toString());
    }

    public static void logRoomClosed(int code, String phase, String roomId, String extra) {
        long postDt;
        if (closedTimeMs > 0L) {
            postDt = SystemClock.elapsedRealtime() - closedTimeMs;
        } else {
            postDt = -1L;
        }
        // postDt is left out while no post-start time is recorded.
        String postDtText = postDt >= 0L ? " postDt=" + postDt + "ms" : "";
        // A negative code is left out, and trim drops the leading space when extra is empty.
        log("ROOM_CLOSED phase=" + phase + " room=" + roomId + (code >= 0 ? " code=" + code : "") + postDtText + " "
                + StringsKt.trim(extra + " " + elapsed()).toString());
        // The closed-UI phase also emits a METRIC line and clears closedTimeMs, so a later close
        // shows no postDt until logEnterPostStart runs again.
        if (Intrinsics.areEqual(phase, "h5_closed_ui")) {
            long sinceEnter = elapsedSinceEnter();
            if (sinceEnter >= 0L) {
                // postDt is clamped here, so a missing start prints 0 rather than -1.
                log("METRIC settle_to_closed_ui_ms=" + sinceEnter + " seq=" + closeSeq + " index=" + index + " room=" + roomId + " postDt="
                        + RangesKt.coerceAtLeast(postDt, 0L));
            }
            closedTimeMs = 0L;
        }
    }

    // Bits of mask mark the arguments that take their default value.
    public static void logRoomClosed$default(RtcPerfTrace trace, String phase, String roomId, int code, String extra, int mask) {
        // Bit 4 sets code to -1 so it isn't printed; bit 8 empties extra.
        int codeValue = (mask & 4) != 0 ? -1 : code;
        String extraValue = (mask & 8) != 0 ? "" : extra;
        logRoomClosed(codeValue, phase, roomId, extraValue);
    }

    // Joins the list with commas and marks the selected position with '*'.
    public static String formatSelectedList(int selected, List list) {
        // Returns "" when tracing is off and skips the work. Example: selected 1 with [a, b, c]
        // gives a,*b,c; a selected value outside the list marks nothing, and each item is cast to
        // String.
        if (!getEnabled()) {
            return "";
        }
        ArrayList<String> marked = new ArrayList<>(list.size());
        int position = 0;
        for (Object item : list) {
            int next = position + 1;
            if (position < 0) {
                // Stops the int position from wrapping negative on a list longer than
                // Integer.MAX_VALUE.
                throw new ArithmeticException("Index overflow has happened.");
            }
            String entry = (String) item;
            if (position == selected) {
                entry = "*" + entry;
            }
            marked.add(entry);
            position = next;
        }
        return CollectionsKt.joinToString(marked, ",", "", "", -1, "...", null);
    }

    public final void logH5Event(String event, String detail) {
        if (!getEnabled()) {
            return;
        }
        // Locale.ROOT keeps the upper-casing independent of the device locale.
        String upperEvent = event.toUpperCase(Locale.ROOT);
        log("H5_" + upperEvent + " " + detail + " " + elapsed());
        // Only a room_closed event whose detail contains phase=h5_closed_ui becomes a closed-room
        // record.
        if (Intrinsics.areEqual(event, "room_closed") && StringsKt.contains(detail, "phase=h5_closed_ui", false)) {
            // Takes the room id as the run of non-whitespace after the first room=.
            Pattern pattern = Pattern.compile("room=(\\S+)");
            Matcher matcher = pattern.matcher(detail);
            boolean found = matcher.find(0);
            String matchedRoom = found ? matcher.group(1) : null;
            String closedRoom = matchedRoom == null ? "" : matchedRoom;
            if (!StringsKt.isBlank(closedRoom)) {
                // Mask 4 overrides the 0 with -1, so no code is printed, and the whole detail
                // becomes extra. Example: detail "phase=h5_closed_ui room=r5" logs ROOM_CLOSED for
                // r5 plus the closed-UI METRIC line.
                logRoomClosed$default(this, "h5_closed_ui", closedRoom, 0, detail, 4);
            }
        }
    }
}
