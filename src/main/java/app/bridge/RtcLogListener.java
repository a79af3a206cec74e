package app.bridge;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;

import android.os.SystemClock;

import feed.RtcPerfTrace;
import kotlin.jvm.functions.Function1;

/**
 * Turns RTC log lines into phase timings on RtcPerfTrace. Nothing is recorded or logged while
 * tracing is disabled.
 */
public final class RtcLogListener extends kotlin.jvm.internal.FunctionReferenceImpl implements Function1 {
    public RtcLogListener(int i, Object o, Class c, String s, String s1, int i1) {
        super(i, o, c, s, s1, i1);
    }

    @Override
    public final Object invoke(Object o) {
        String str = (String) o;
        Intrinsics.checkNotNullParameter(str, "p0");
        ((RtcPerfTrace) this.receiver).getClass();
        if (RtcPerfTrace.getEnabled()) {
            RtcPerfTrace.log(str);
            boolean zBooleanValue = false;
            if (kotlin.text.StringsKt.startsWith(str, "RTC_DUAL_JOIN_OK", false)) {
                String strExtractParam = RtcPerfTrace.extractParam(str, "room=");
                // A join line with an empty room parameter is logged raw but produces no join_ok
                // entry.
                if (strExtractParam.length() > 0) {
                    // A join counts when its room matches the filter or the current room, or when
                    // no current room is set yet.
                    if (Intrinsics.areEqual(strExtractParam, RtcPerfTrace.filterRoomId) || Intrinsics.areEqual(strExtractParam, RtcPerfTrace.currentRoom) || RtcPerfTrace.currentRoom.length() == 0) {
                        zBooleanValue = true;
                    }
                    // Join time is stamped once, and only after a preload time exists. The first
                    // counted join also adopts its room when none is current.
                    if (zBooleanValue && RtcPerfTrace.joinTimeMs <= 0L && RtcPerfTrace.preloadTimeMs > 0L) {
                        if (RtcPerfTrace.currentRoom.length() == 0) {
                            RtcPerfTrace.currentRoom = strExtractParam;
                        }
                        RtcPerfTrace.joinTimeMs = SystemClock.elapsedRealtime();
                    }
                    // This is -1 when the join did not count or either timestamp is unset. For
                    // example, preload at 1000 and join at 1450 gives 450.
                    long preloadToJoin = zBooleanValue && RtcPerfTrace.preloadTimeMs > 0L && RtcPerfTrace.joinTimeMs > 0L ? RtcPerfTrace.joinTimeMs - RtcPerfTrace.preloadTimeMs : -1L;
                    RtcPerfTrace.log("RTC_PERF phase=join_ok seq=" + RtcPerfTrace.seq + " room=" + strExtractParam + " preloadToJoin=" + preloadToJoin + "ms settleDt=" + RtcPerfTrace.elapsedSinceEnter() + "ms");
                }
            } else if (kotlin.text.StringsKt.startsWith(str, "RTC_PROMOTE_SECONDARY", false)) {
                String strExtractParam2 = RtcPerfTrace.extractParam(str, "room=");
                Integer numY = kotlin.text.StringsKt.toIntOrNull(RtcPerfTrace.extractParam(str, "frame="));
                int iIntValue = numY != null ? numY.intValue() : -1;
                Integer numY2 = kotlin.text.StringsKt.toIntOrNull(RtcPerfTrace.extractParam(str, "uid="));
                int iIntValue2 = numY2 != null ? numY2.intValue() : 0;
                // Only frame=1 counts as a frame, so the fallback of -1 reads false. The uid falls
                // back to 0.
                boolean z = iIntValue == 1;
                RtcPerfTrace.promoteTimeMs = SystemClock.elapsedRealtime();
                // Promotion always overwrites the current room and the promote time, whatever the
                // filter holds.
                RtcPerfTrace.currentRoom = strExtractParam2;
                RtcPerfTrace.log("RTC_PERF phase=promote seq=" + RtcPerfTrace.seq + " room=" + strExtractParam2 + " hit=true frame=" + z + " uid=" + iIntValue2 + " settleToPromote=" + RtcPerfTrace.since(RtcPerfTrace.promoteTimeMs) + "ms preloadToPromote=" + RtcPerfTrace.elapsedBetween(RtcPerfTrace.preloadTimeMs, RtcPerfTrace.promoteTimeMs) + "ms");
            } else if (kotlin.text.StringsKt.startsWith(str, "RTC_AUDIO_READY", false) || kotlin.text.StringsKt.startsWith(str, "RTC_AUDIO_AFTER_VIDEO", false) || kotlin.text.StringsKt.startsWith(str, "RTC_FIRST_AUDIO", false)) {
                String strExtractParam3 = RtcPerfTrace.extractParam(str, "room=");
                Integer numY3 = kotlin.text.StringsKt.toIntOrNull(RtcPerfTrace.extractParam(str, "uid="));
                int iIntValue3 = numY3 != null ? numY3.intValue() : 0;
                String via;
                if (kotlin.text.StringsKt.startsWith(str, "RTC_AUDIO_READY", false)) {
                    via = RtcPerfTrace.extractParam(str, "via=");
                    if (kotlin.text.StringsKt.isBlank(via)) {
                        via = "audio_ready";
                    }
                } else if (kotlin.text.StringsKt.startsWith(str, "RTC_AUDIO_AFTER_VIDEO", false)) {
                    via = "audio_after_video";
                } else {
                    via = "agora_first_audio";
                }
                if (strExtractParam3.length() > 0) {
                    // With a filter set, audio from another room is logged as warm_ignore and
                    // leaves every timestamp untouched.
                    if (RtcPerfTrace.filterRoomId.length() > 0 && !Intrinsics.areEqual(strExtractParam3, RtcPerfTrace.filterRoomId)) {
                        RtcPerfTrace.log("RTC_PERF phase=first_audio seq=" + RtcPerfTrace.seq + " room=" + strExtractParam3 + " uid=" + iIntValue3 + " via=" + via + " note=warm_ignore settle=" + RtcPerfTrace.filterRoomId + " " + RtcPerfTrace.elapsed());
                    } else {
                        // Only the first audio event stamps audioTimeMs. Later ones are logged
                        // against that first time.
                        int first = RtcPerfTrace.audioTimeMs <= 0L ? 1 : 0;
                        if (first != 0) {
                            RtcPerfTrace.audioTimeMs = SystemClock.elapsedRealtime();
                        }
                        RtcPerfTrace.log("RTC_PERF phase=first_audio seq=" + RtcPerfTrace.seq + " room=" + strExtractParam3 + " uid=" + iIntValue3 + " via=" + via + " first=" + first + " settleToAudio=" + RtcPerfTrace.since(RtcPerfTrace.audioTimeMs) + "ms promoteToAudio=" + RtcPerfTrace.elapsedBetween(RtcPerfTrace.promoteTimeMs, RtcPerfTrace.audioTimeMs) + "ms frameYet=" + (RtcPerfTrace.firstFrameTimeMs > 0L ? 1 : 0));
                        // Audio that arrives before any first frame gets a warning line.
                        if (first != 0 && RtcPerfTrace.firstFrameTimeMs <= 0L) {
                            RtcPerfTrace.log("RTC_PERF phase=audio_before_video seq=" + RtcPerfTrace.seq + " room=" + strExtractParam3 + " via=" + via + " WARN cover_may_block_painted_or_pending_frame " + RtcPerfTrace.elapsed());
                        }
                        // The summary is written once, on the first audio after a peel time
                        // exists.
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
