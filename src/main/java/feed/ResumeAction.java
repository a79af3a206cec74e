package feed;

import base.Unit;
import coroutines.Resumable;
import coroutines.ResumableImpl;
import functions.Function0;
import runtime.Lambda;

/**
 * Invoking resumes the held continuation with Unit. It is the bridge from a posted callback back
 * to a suspended caller.
 */
public final class ResumeAction extends Lambda implements Function0<Unit> {
    public final Resumable<Unit> continuation;

    public ResumeAction(ResumableImpl continuation) {
        super(0);
        this.continuation = continuation;
    }

    @Override
    public final Unit invoke() {
        Unit unit = Unit.INSTANCE;
        this.continuation.resume(unit);
        return unit;
    }
}
