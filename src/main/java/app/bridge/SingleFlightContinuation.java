/*
 * Serves as the suspension frame for SdkRuntime.awaitExistingConnect. It keeps the generation and
 * the pending Deferred across the suspension point, and label records where execution resumes.
 * invokeSuspend stores the delivered result and re-enters awaitExistingConnect with this frame as
 * the continuation.
 */
package app.bridge;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlinx.coroutines.Deferred;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DebugMetadata(
    c = "com.zb.live.core.internal.SdkRuntime",
    f = "SdkRuntime.kt",
    l = 497,
    m = "queryAndConnectExistingSingleFlight"
)
public final class SingleFlightContinuation extends ContinuationImpl {
    /**
     * Holds the value or failure from the last resumption, which awaitExistingConnect reads after
     * it resumes.
     */
    public Object result;

    public int label;

    public long generation;

    /**
     * The Deferred that was being awaited when the method suspended, kept so the resumed code can
     * still reach it.
     */
    public Deferred pending;

    public final SdkRuntime runtime;

    public SingleFlightContinuation(
            SdkRuntime this$0,
            Continuation<? super SingleFlightContinuation> $completion) {
        super((Continuation) $completion);
        this.runtime = this$0;
    }

    @Override
    @Nullable
    public final Object invokeSuspend(@NotNull Object $result) {
        this.result = $result;
        // The sign bit marks a resumption; awaitExistingConnect clears it and continues from label.
        this.label |= Integer.MIN_VALUE;
        // The ordinary arguments are passed as 0L and null; the saved fields of this frame are
        // what the resumed method continues from.
        return this.runtime.awaitExistingConnect(0L, null, null, this);
    }
}
