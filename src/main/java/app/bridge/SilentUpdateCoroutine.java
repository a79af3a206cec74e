/*
 * A suspend lambda that resolves the package entry URL and then performs a silent package update
 * if the SDK runtime generation still equals the token captured at launch. It has no suspension
 * points, so invokeSuspend finishes in one pass. Any throwable from either step is caught and
 * logged as a warning rather than failing the coroutine.
 */
package app.bridge;


import kotlin.Unit;

import kotlin.ResultKt;


import logging.AppLog;
import app.packages.PackageRuntime;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

@kotlin.coroutines.jvm.internal.DebugMetadata(c = "com.zb.live.core.internal.SdkRuntime$install$17", f = "SdkRuntime.kt", l = {}, m = "invokeSuspend")
public final class SilentUpdateCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public Object L$0;
    public final long $launchToken;
    public final PackageRuntime $tracker;

    public SilentUpdateCoroutine(PackageRuntime packageRuntime, long launchToken, Continuation<? super SilentUpdateCoroutine> continuation) {
        super(2, (Continuation) continuation);
        $tracker = packageRuntime;
        $launchToken = launchToken;
    }

    @Override
    public final Continuation<Unit> create(Object scope, Continuation<?> continuation) {
        SilentUpdateCoroutine silentUpdateCoroutine = new SilentUpdateCoroutine($tracker, $launchToken, (Continuation) continuation);
        silentUpdateCoroutine.L$0 = scope;
        return (Continuation<Unit>) (Continuation) silentUpdateCoroutine;
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        return ((SilentUpdateCoroutine) (Object) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object coroutineSingletons = kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // A failed resumption result is rethrown before any work starts.
        ResultKt.throwOnFailure(result);
        CoroutineScope coroutineScope = (CoroutineScope) this.L$0;
        Throwable failure = null;
        try {
            PackageRuntime packageRuntime = $tracker;
            // The entry URL is resolved even when the token is out of date; only silentUpdate is
            // gated. For example, token 4 with runtimeGeneration now 5 resolves the URL and skips
            // the update.
            packageRuntime.resolveEntryUrl();
            if ($launchToken == SdkRuntime.runtimeGeneration.get()) {
                packageRuntime.silentUpdate();
            }
        } catch (Throwable e) {
            failure = e;
        }
        // Both steps share one try block, so a failure in resolveEntryUrl also skips silentUpdate
        // and is logged once here.
        if (failure != null) {
            AppLog.INSTANCE.getClass();
            AppLog.warn("SdkRuntime", "package warm/silent update failed: " + failure.getMessage(), null);
        }
        return Unit.INSTANCE;
    }
}
