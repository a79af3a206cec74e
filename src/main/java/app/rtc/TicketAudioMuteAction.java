/*
 * Sets or clears the manager's ticketRoomId for ticket audio and then reapplies the remote gate
 * with the reason ticket_audio. A request naming a room other than the joined room is ignored and
 * logged only under AppConfig.debug. A blank room stands for the joined room.
 */
package app.rtc;

import android.util.Log;

import config.AppConfig;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class TicketAudioMuteAction extends Lambda implements Function0 {

    public final String room;

    public final LiveRtcManager rtc;

    public final boolean ticketActive;

    public TicketAudioMuteAction(String room, LiveRtcManager rtc, boolean ticketActive) {
        super(0);
        this.room = room;
        this.rtc = rtc;
        this.ticketActive = ticketActive;
    }

    @Override
    public final Object invoke() {
        // A request is stale only when its room is non-blank, a room is joined and the two differ;
        // when nothing is joined, any room is accepted.
        if (!kotlin.text.StringsKt.isBlank(this.room) &&
                this.rtc.joinedRoomId != null &&
                !Intrinsics.areEqual(this.rtc.joinedRoomId, this.room)) {
            String current = this.rtc.joinedRoomId;
            String msg = "ticketAudioMute ignored stale room=" + this.room + " current=" + (current == null ? "" : current);
            if (AppConfig.debug) {
                Log.i("LiveSDK.RTC", msg);
            }
        } else {
            if (this.ticketActive) {
                String ticketRoom = this.room;
                // A blank room falls back to the joined room id, which may be null and then clears
                // the ticket room.
                if (kotlin.text.StringsKt.isBlank(ticketRoom)) {
                    ticketRoom = this.rtc.joinedRoomId;
                }
                this.rtc.ticketRoomId = ticketRoom;
            } else {
                String ticketRoomId;
                // Only clear the ticket room when it is the one being released
                if (kotlin.text.StringsKt.isBlank(this.room)
                        || (ticketRoomId = this.rtc.ticketRoomId) == null
                        || Intrinsics.areEqual(ticketRoomId, this.room)) {
                    this.rtc.ticketRoomId = null;
                }
            }
            // Runs for both set and clear, even when clearing left ticketRoomId unchanged.
            LiveRtcManager.applyRemoteGate(this.rtc, "ticket_audio");
        }
        return Unit.INSTANCE;
    }
}
