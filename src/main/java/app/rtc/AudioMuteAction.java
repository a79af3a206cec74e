/*
 * Applies or clears the app-access audio mute on a LiveRtcManager for a given room, then reapplies
 * the remote audio gate. A blank room id means the room that is currently joined. A request naming
 * a different room while another room is joined is only logged, and the gate is left untouched.
 */
package app.rtc;

import android.util.Log;

import config.AppConfig;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

/**
 * Records the room that an app-access audio mute applies to and reapplies the audio state.
 */
public final class AudioMuteAction extends Lambda implements Function0 {

    public final String roomId;
    public final LiveRtcManager controller;
    public final boolean muted;

    public AudioMuteAction(String roomId, LiveRtcManager controller, boolean muted) {
        super(0);
        this.roomId = roomId;
        this.controller = controller;
        this.muted = muted;
    }

    @Override
    public final Object invoke() {
        final String room = roomId;
        // Stale check: with joined room "a", a request for "b" is ignored, while a request for "a"
        // or a blank room goes on.
        if (!StringsKt.isBlank(room)
                && controller.joinedRoomId != null
                && !Intrinsics.areEqual(controller.joinedRoomId, room)) {
            String current = controller.joinedRoomId != null ? controller.joinedRoomId : "";
            final String msg = new StringBuilder()
                    .append("appAccessAudioMute ignored stale room=")
                    .append(room)
                    .append(" current=")
                    .append(current)
                    .toString();
            if (AppConfig.debug) {
                Log.i("LiveSDK.RTC", msg);
            }
        } else {
            if (muted) {
                // Arms the mute for the given room, or for the joined room when the room is blank;
                // that joined id may itself be null.
                String armed = StringsKt.isBlank(room) ? controller.joinedRoomId : room;
                controller.appAccessRoomId = armed;
            } else if (!StringsKt.isBlank(room)
                    && controller.appAccessRoomId != null
                    && !Intrinsics.areEqual(controller.appAccessRoomId, room)) {
                // the mute is armed for another room; leave it in place
            } else {
                // Clears the mute when the room is blank, when nothing is armed, or when the armed
                // room is this room.
                controller.appAccessRoomId = null;
            }
            // Runs in every non-stale branch, including the one that leaves another room's mute in
            // place.
            LiveRtcManager.applyRemoteGate(controller, "app_access_audio");
        }
        return Unit.INSTANCE;
    }
}
