package feed;

import kotlin.Unit;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CancellableContinuationImpl;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Invoking resumes the held continuation with Unit. It is the bridge from a posted callback back
 * to a suspended caller.
 */
public final class ResumeAction extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function0<kotlin.Unit> {
    public final kotlinx.coroutines.CancellableContinuation<kotlin.Unit> continuation;

    public ResumeAction(kotlinx.coroutines.CancellableContinuation<kotlin.Unit> continuation) {
        super(0);
        this.continuation = continuation;
    }

    @Override
    public final Unit invoke() {
        Unit unit = Unit.INSTANCE;
        this.continuation.resumeWith(unit);
        return unit;
    }
}
