package app.rtc;

import a4.Unit;
import n4.p_2;
import o4.Intrinsics;
import o4.Lambda;

/**
 * Throws if tag or msg is null; otherwise it only returns Unit.
 */
public final class RtcLogger extends Lambda implements p_2 {
    public final LiveRtcManager session;

    public RtcLogger(LiveRtcManager manager) {
        super(2);
        this.session = manager;
    }

    @Override
    public final Object c(Object tagArg, Object msgArg) {
        String tag = (String) tagArg;
        String msg = (String) msgArg;
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(msg, "msg");
        return Unit.INSTANCE;
    }
}
