/*
 * Two-argument function object taking a tag and a message; it casts both to String, throws through
 * checkNotNullParameter if either is null, and returns Unit with no further use of them.
 */
package app.rtc;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class RtcLogger extends Lambda implements Function2 {
    public final LiveRtcManager session;

    public RtcLogger(LiveRtcManager manager) {
        super(2);
        this.session = manager;
    }

    @Override
    public final Object invoke(Object tagArg, Object msgArg) {
        String tag = (String) tagArg;
        String msg = (String) msgArg;
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(msg, "msg");
        return Unit.INSTANCE;
    }
}
