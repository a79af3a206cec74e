/*
 * Asks the feed manager to treat the room's slot as having produced a remote frame under the
 * dual_fallback tag. It stores the outcome in the shared BooleanRef so the caller can read it
 * after invoke. When that succeeds for the currently joined room, it reports the host's first
 * frame.
 */
package app.rtc;

import app.live.core.AppUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

public final class DualFallbackAction extends Lambda implements Function0 {

    public final LiveRtcManager rtc;

    public final String room;

    public final Ref.BooleanRef holder;

    public final String fallbackTag = "dual_fallback";

    public DualFallbackAction(LiveRtcManager rtc, String room, Ref.BooleanRef holder) {
        super(0);
        this.rtc = rtc;
        this.room = room;
        this.holder = holder;
    }

    @Override
    public final Object invoke() {
        int hostUid = this.rtc.feedManager.getSlotUid(this.room);

        // holder is written even when the result is false, so a stale true from an earlier run is
        // never left behind.
        this.holder.element = this.rtc.feedManager.onRemoteFrame(hostUid, this.room, this.fallbackTag);
        // A successful fallback for a room other than the joined one is recorded in holder but
        // reports no first frame.
        if (this.holder.element && Intrinsics.areEqual(this.rtc.joinedRoomId, this.room)) {

            // The host uid is read again after onRemoteFrame instead of reusing hostUid. Only a
            // uid accepted by AppUtils.isNonZero is reported.
            int uid = this.rtc.feedManager.getSlotUid(this.room);
            if (AppUtils.isNonZero(uid)) {
                LiveRtcManager.handleHostFirstFrame(uid, this.rtc);
            }
        }

        return Unit.INSTANCE;
    }
}
