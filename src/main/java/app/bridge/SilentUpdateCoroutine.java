package app.bridge;

import a4.Result;
import a4.ResultKt;
import a4.Unit;
import app.log.AppLog;
import app.packages.PackageRuntime;
import coroutines.Continuation;
import n4.Function2;
import w4.CoroutineScope;

/**
 * Resolves the package entry URL, then runs a silent update only while this coroutine's launch
 * token still equals the runtime generation.
 */
@g4.DebugMetadata(c = "com.zb.live.core.internal.SdkRuntime$install$17", f = "SdkRuntime.kt", l = {}, m = "invokeSuspend")
public final class SilentUpdateCoroutine extends g4.SuspendLambda implements Function2 {
    public Object L$0;
    public final long $launchToken;
    public final PackageRuntime $tracker;

    public SilentUpdateCoroutine(PackageRuntime packageRuntime, long j, Continuation<? super SilentUpdateCoroutine> continuation) {
        super(2, (Continuation) continuation);
        $tracker = packageRuntime;
        $launchToken = j;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        SilentUpdateCoroutine silentUpdateCoroutine = new SilentUpdateCoroutine($tracker, $launchToken, (Continuation) continuation);
        silentUpdateCoroutine.L$0 = obj;
        return (Continuation<Unit>) (Continuation) silentUpdateCoroutine;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        return ((SilentUpdateCoroutine) (Object) create((CoroutineScope) o, (Continuation) o1)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object createFailure) {
        f4.CoroutineSingletons coroutineSingletons = f4.CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(createFailure);
        CoroutineScope coroutineScope = (CoroutineScope) this.L$0;
        Object result;
        try {
            PackageRuntime packageRuntime = $tracker;
            packageRuntime.resolveEntryUrl();
            // A changed generation means a later launch superseded this one. The entry URL is
            // still resolved, but the update is skipped.
            if ($launchToken == SdkRuntime.runtimeGeneration.get()) {
                packageRuntime.silentUpdate();
            }
            result = Unit.INSTANCE;
        } catch (Throwable th) {
            result = ResultKt.createFailure(th);
        }
        Throwable thA = Result.a(result);
        if (thA != null) {
            AppLog.INSTANCE.getClass();
            AppLog.warn("SdkRuntime", "package warm/silent update failed: " + thA.getMessage(), null);
        }
        return Unit.INSTANCE;
    }
}
