/*
 * Main-thread task for remote video state 2 from the expected host. It reports playback ready only
 * when activateRemoteUid accepts the uid, then logs in debug builds and calls onHostPlaybackReady
 * with the uid and the source "decoding".
 */
package app.rtc;

import kotlin.Unit;

import android.util.Log;
import config.AppConfig;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class HostDecodingReadyTask extends Lambda implements Function0 {
    public final LiveRtcManager session;
    public final int uid;

    public HostDecodingReadyTask(int uid, LiveRtcManager manager) {
        super(0);
        this.session = manager;
        this.uid = uid;
    }

    @Override
    public final Object invoke() {
        // When activateRemoteUid returns false, nothing is logged and the listener is not called.
        if (this.session.activateRemoteUid(this.uid)) {
            String message = "host playback ready uid=" + this.uid + " via=decoding";
            if (AppConfig.debug) {
                Log.i("LiveSDK.RTC", message);
            }
            Function2 onPlaybackReady = this.session.onHostPlaybackReady;
            if (onPlaybackReady != null) {
                onPlaybackReady.invoke(this.uid, "decoding");
            }
        }
        return Unit.INSTANCE;
    }
}
