/*
 * Records a mask request from a given source in the manager's single TicketState, then refreshes
 * the cover and reports whether the room's ticket is active. The state belongs to one room at a
 * time: a request for a different room first resets both masks. A request for a room other than
 * the joined one is ignored and logged only under AppConfig.debug. Accepted requests are also
 * logged under AppConfig.debug with the resulting mask state and the renderer label.
 */
package app.rtc;

import android.os.Build;
import android.util.Log;

import config.AppConfig;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class VideoMaskAction extends Lambda implements Function0 {

    public final LiveRtcManager rtc;

    public final TicketState.Source source;

    public final boolean requested;

    public final String room;

    public VideoMaskAction(LiveRtcManager rtc, TicketState.Source source, boolean requested, String room) {
        super(0);
        this.rtc = rtc;
        this.source = source;
        this.requested = requested;
        this.room = room;
    }

    @Override
    public final Object invoke() {
        LiveRtcManager rtc = this.rtc;
        TicketState ticketState = rtc.ticketState;
        TicketState.Source source = this.source;
        boolean requested = this.requested;
        String room = this.room;
        String joinedRoomId = rtc.joinedRoomId;
        // A blank room means the currently joined one
        if (kotlin.text.StringsKt.isBlank(room)) {
            if (joinedRoomId == null) {
                room = "";
            } else {
                room = joinedRoomId;
            }
        }
        String msg;
        // Accepted when the resolved room is non-blank and either nothing is joined or it equals
        // the joined room; a blank request with nothing joined resolves to empty and is rejected.
        if (!kotlin.text.StringsKt.isBlank(room) && (joinedRoomId == null || Intrinsics.areEqual(room, joinedRoomId))) {
            // Changing rooms clears both masks, so a ticket mask left from room A does not carry
            // into room B.
            if (!Intrinsics.areEqual(ticketState.room, room)) {
                ticketState.videoMasked = false;
                ticketState.ticketMasked = false;
                ticketState.room = room;
            }
            // Ordinal 0 sets videoMasked and ordinal 1 sets ticketMasked; any other source changes
            // nothing but still refreshes the cover and logs.
            int ordinal = source.ordinal();
            if (ordinal != 0) {
                if (ordinal == 1) {
                    ticketState.ticketMasked = requested;
                }
            } else {
                ticketState.videoMasked = requested;
            }
            rtc.refreshCover();
            // onRoomFlag fires only when the caller passed a non-blank room, never for a request
            // that fell back to the joined room.
            if (!kotlin.text.StringsKt.isBlank(this.room)) {
                kotlin.jvm.functions.Function2 onRoomFlag = rtc.onRoomFlag;
                if (onRoomFlag != null) {
                    onRoomFlag.invoke(this.room, rtc.isTicketActive());
                }
            }
            String shownRoom = this.room;
            if (kotlin.text.StringsKt.isBlank(shownRoom)) {
                String current = rtc.joinedRoomId;
                shownRoom = current != null ? current : "";
            }
            // The renderer field is only a log label: RENDER_EFFECT from API 31 up and
            // STATIC_IMAGE below that.
            msg = new StringBuilder("videoMasked=").append(rtc.isTicketActive()).append(" source=").append(this.source)
                    .append(" requested=").append(this.requested).append(" room=").append(shownRoom)
                    .append(" renderer=").append(Build.VERSION.SDK_INT >= 31 ? "RENDER_EFFECT" : "STATIC_IMAGE")
                    .toString();
            if (AppConfig.debug) {
                Log.i("LiveSDK.RTC", msg);
            }
        } else {
            String current = rtc.joinedRoomId;
            msg = new StringBuilder("videoMask ignored source=").append(this.source).append(" room=").append(this.room)
                    .append(" current=").append(current != null ? current : "").toString();
            if (AppConfig.debug) {
                Log.i("LiveSDK.RTC", msg);
            }
        }
        return Unit.INSTANCE;
    }
}
