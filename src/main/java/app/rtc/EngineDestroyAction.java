/*
 * Function0 that tears down the manager's RTC session on whichever thread invokes it and returns
 * Unit. Its engine branch releases the process-wide RtcEngine through the static
 * RtcEngine.destroy().
 */
package app.rtc;

import android.util.Log;

import io.agora.rtc2.RtcEngine;

import config.AppConfig;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Always leaves the channel. The engine is destroyed only when forced or when started (keep the engine) is off.
 */
public final class EngineDestroyAction extends Lambda implements Function0 {

    public final LiveRtcManager rtc;
    public final boolean force;

    public EngineDestroyAction(LiveRtcManager rtc, boolean force) {
        super(0);
        this.rtc = rtc;
        this.force = force;
    }

    @Override
    public final Object invoke() {
        this.rtc.leaveChannel();

        // With force false and started set, the engine survives and only the manager-level leave
        // happens.
        if (force || !this.rtc.started) {
            LiveRtcManager rtc = this.rtc;
            RtcEngine rtcEngine = rtc.rtcEngine;
            if (rtcEngine != null) {
                // The field is cleared before the calls that may throw, so the manager never keeps
                // an engine that is being destroyed, even if destroy fails.
                rtc.rtcEngine = null;
                try {
                    // A second leave issued directly on the engine; its failure is swallowed so
                    // that destroy still runs.
                    rtcEngine.leaveChannel();
                } catch (Throwable exception) {
                    // ignored: the engine is destroyed right after
                }
                try {
                    RtcEngine.destroy();
                } catch (Throwable exception) {
                    // The stack trace is logged only when AppConfig.debug is set; otherwise just
                    // the message is logged.
                    if (AppConfig.debug) {
                        Log.e("LiveSDK.RTC", "RtcEngine.destroy failed", exception);
                    } else {
                        Log.e("LiveSDK.RTC", "RtcEngine.destroy failed");
                    }
                }
                if (AppConfig.debug) {
                    Log.i("LiveSDK.RTC", "RtcEngine destroyed");
                }
            }
        }
        return Unit.INSTANCE;
    }
}
