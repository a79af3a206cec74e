/*
 * Zero-argument function that resumes the held coroutine continuation with Unit when invoked;
 * PagerLayoutHelper.postWhenLaidOut passes one to the task it posts.
 */
package feed;

import kotlin.Unit;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CancellableContinuationImpl;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ResumeAction extends Lambda<Unit> implements Function0<Unit> {
    public final CancellableContinuation<Unit> continuation;

    public ResumeAction(CancellableContinuation<Unit> continuation) {
        super(0);
        this.continuation = continuation;
    }

    @Override
    public final Unit invoke() {
        Unit unit = Unit.INSTANCE;
        // A plain value passed to resumeWith is a successful result.
        this.continuation.resumeWith(unit);
        return unit;
    }
}
