/*
 * A function reference bound to RtcPerfTrace that parses RTC log lines and turns three kinds of
 * marker into timing records; it does nothing while tracing is disabled. Every line is first
 * logged as it is. A join marker may then set the join timestamp, a promote marker sets the
 * promote timestamp and the current room, and audio markers set the first-audio timestamp once.
 * Timestamps come from SystemClock.elapsedRealtime and live in RtcPerfTrace's static fields, so
 * they are shared across calls and never cleared here.
 */
package app.bridge;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;

import android.os.SystemClock;

import feed.RtcPerfTrace;
import kotlin.jvm.functions.Function1;

public final class RtcLogListener extends kotlin.jvm.internal.FunctionReferenceImpl implements Function1 {
    public RtcLogListener(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        super(arity, receiver, owner, name, signature, flags);
    }

    @Override
    public final Object invoke(Object lineArg) {
        String line = (String) lineArg;
        Intrinsics.checkNotNullParameter(line, "p0");
        ((RtcPerfTrace) this.receiver).getClass();
        if (RtcPerfTrace.getEnabled()) {
            RtcPerfTrace.log(line);
            boolean counted = false;
            // Prefix matching is case-sensitive because ignoreCase is false.
            if (kotlin.text.StringsKt.startsWith(line, "RTC_DUAL_JOIN_OK", false)) {
                String room = RtcPerfTrace.extractParam(line, "room=");
                // An empty room value skips the join marker entirely, with no timing and no perf
                // line.
                if (room.length() > 0) {
                    // The join counts when its room matches the filter room or the current room,
                    // or when no current room is set yet.
                    if (Intrinsics.areEqual(room, RtcPerfTrace.filterRoomId) || Intrinsics.areEqual(room, RtcPerfTrace.currentRoom) || RtcPerfTrace.currentRoom.length() == 0) {
                        counted = true;
                    }
                    // The join time is recorded only while joinTimeMs is unset and only after a
                    // preload time exists. That first counted join also takes its room as
                    // currentRoom if none was set.
                    if (counted && RtcPerfTrace.joinTimeMs <= 0L && RtcPerfTrace.preloadTimeMs > 0L) {
                        if (RtcPerfTrace.currentRoom.length() == 0) {
                            RtcPerfTrace.currentRoom = room;
                        }
                        RtcPerfTrace.joinTimeMs = SystemClock.elapsedRealtime();
                    }
                    // preloadToJoin is -1 unless both times are set. For example, preload at 1000
                    // and join at 1450 logs preloadToJoin=450ms, and later counted joins repeat
                    // 450 because joinTimeMs is not overwritten.
                    long preloadToJoin = counted && RtcPerfTrace.preloadTimeMs > 0L && RtcPerfTrace.joinTimeMs > 0L ? RtcPerfTrace.joinTimeMs - RtcPerfTrace.preloadTimeMs : -1L;
                    RtcPerfTrace.log("RTC_PERF phase=join_ok seq=" + RtcPerfTrace.seq + " room=" + room + " preloadToJoin=" + preloadToJoin + "ms settleDt=" + RtcPerfTrace.elapsedSinceEnter() + "ms");
                }
            } else if (kotlin.text.StringsKt.startsWith(line, "RTC_PROMOTE_SECONDARY", false)) {
                String room = RtcPerfTrace.extractParam(line, "room=");
                // A missing or non-numeric frame parses as -1 and uid as 0, so hasFrame is true
                // only for frame=1.
                Integer frameNum = kotlin.text.StringsKt.toIntOrNull(RtcPerfTrace.extractParam(line, "frame="));
                int frame = frameNum != null ? frameNum.intValue() : -1;
                Integer uidNum = kotlin.text.StringsKt.toIntOrNull(RtcPerfTrace.extractParam(line, "uid="));
                int uid = uidNum != null ? uidNum.intValue() : 0;
                boolean hasFrame = frame == 1;
                // Each promote line overwrites promoteTimeMs and currentRoom, unlike join and
                // audio, which record only once. settleToPromote is measured from this fresh
                // timestamp.
                RtcPerfTrace.promoteTimeMs = SystemClock.elapsedRealtime();
                RtcPerfTrace.currentRoom = room;
                RtcPerfTrace.log("RTC_PERF phase=promote seq=" + RtcPerfTrace.seq + " room=" + room + " hit=true frame=" + hasFrame + " uid=" + uid + " settleToPromote=" + RtcPerfTrace.since(RtcPerfTrace.promoteTimeMs) + "ms preloadToPromote=" + RtcPerfTrace.elapsedBetween(RtcPerfTrace.preloadTimeMs, RtcPerfTrace.promoteTimeMs) + "ms");
            } else if (kotlin.text.StringsKt.startsWith(line, "RTC_AUDIO_READY", false) || kotlin.text.StringsKt.startsWith(line, "RTC_AUDIO_AFTER_VIDEO", false) || kotlin.text.StringsKt.startsWith(line, "RTC_FIRST_AUDIO", false)) {
                String room = RtcPerfTrace.extractParam(line, "room=");
                Integer uidNum = kotlin.text.StringsKt.toIntOrNull(RtcPerfTrace.extractParam(line, "uid="));
                int uid = uidNum != null ? uidNum.intValue() : 0;
                String via;
                // RTC_AUDIO_READY takes its via label from the line and falls back to
                // "audio_ready" when that is blank. The other two markers use fixed labels.
                if (kotlin.text.StringsKt.startsWith(line, "RTC_AUDIO_READY", false)) {
                    via = RtcPerfTrace.extractParam(line, "via=");
                    if (kotlin.text.StringsKt.isBlank(via)) {
                        via = "audio_ready";
                    }
                } else if (kotlin.text.StringsKt.startsWith(line, "RTC_AUDIO_AFTER_VIDEO", false)) {
                    via = "audio_after_video";
                } else {
                    via = "agora_first_audio";
                }
                if (room.length() > 0) {
                    // When a filter room is set, audio from any other room is logged as
                    // warm_ignore and leaves audioTimeMs untouched.
                    if (RtcPerfTrace.filterRoomId.length() > 0 && !Intrinsics.areEqual(room, RtcPerfTrace.filterRoomId)) {
                        RtcPerfTrace.log("RTC_PERF phase=first_audio seq=" + RtcPerfTrace.seq + " room=" + room + " uid=" + uid + " via=" + via + " note=warm_ignore settle=" + RtcPerfTrace.filterRoomId + " " + RtcPerfTrace.elapsed());
                    } else {
                        // first is 1 only for the first audio while audioTimeMs is unset. Later
                        // audio lines still log but keep the original time.
                        int first = RtcPerfTrace.audioTimeMs <= 0L ? 1 : 0;
                        if (first != 0) {
                            RtcPerfTrace.audioTimeMs = SystemClock.elapsedRealtime();
                        }
                        RtcPerfTrace.log("RTC_PERF phase=first_audio seq=" + RtcPerfTrace.seq + " room=" + room + " uid=" + uid + " via=" + via + " first=" + first + " settleToAudio=" + RtcPerfTrace.since(RtcPerfTrace.audioTimeMs) + "ms promoteToAudio=" + RtcPerfTrace.elapsedBetween(RtcPerfTrace.promoteTimeMs, RtcPerfTrace.audioTimeMs) + "ms frameYet=" + (RtcPerfTrace.firstFrameTimeMs > 0L ? 1 : 0));
                        // If the first audio arrives before any video frame time is recorded, a
                        // warning line is logged.
                        if (first != 0 && RtcPerfTrace.firstFrameTimeMs <= 0L) {
                            RtcPerfTrace.log("RTC_PERF phase=audio_before_video seq=" + RtcPerfTrace.seq + " room=" + room + " via=" + via + " WARN cover_may_block_painted_or_pending_frame " + RtcPerfTrace.elapsed());
                        }
                        // A perf summary is emitted only on the first audio, and only when a peel
                        // time has been recorded.
                        if (first != 0 && RtcPerfTrace.peelTimeMs > 0L) {
                            RtcPerfTrace.logPerfSummary("audio_ready");
                        }
                    }
                }
            }
        }
        return Unit.INSTANCE;
    }
}
