/*
 * One-argument function object that casts its argument to String, throws through
 * checkNotNullParameter if it is null, and forwards it to the manager's log method, returning
 * Unit.
 */
package app.rtc;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class RtcMessageLogger extends Lambda implements Function1 {
    public final LiveRtcManager session;

    public RtcMessageLogger(LiveRtcManager manager) {
        super(1);
        this.session = manager;
    }

    @Override
    public final Object invoke(Object msgArg) {
        String msg = (String) msgArg;
        Intrinsics.checkNotNullParameter(msg, "msg");
        this.session.log(msg);
        return Unit.INSTANCE;
    }
}
