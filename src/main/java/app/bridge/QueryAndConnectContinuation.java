/*
 * Serves as the suspension frame for SdkRuntime.connectExistingAccount. Its mutable fields keep
 * that method's local state across suspension points: the starting and current generation, the
 * mutex, the manager and the session. label records where execution resumes, and invokeSuspend
 * hands control back to connectExistingAccount with this frame.
 */
package app.bridge;

import app.chat.connection.ImManager;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlinx.coroutines.sync.Mutex;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Maps this frame to its source function and lines for stack traces and debuggers; it has no
 * effect on behavior.
 */
@DebugMetadata(
    c = "com.zb.live.core.internal.SdkRuntime",
    f = "SdkRuntime.kt",
    l = {1285, 449},
    m = "queryAndConnectExisting"
)
public final class QueryAndConnectContinuation extends ContinuationImpl {
    // Holds the value or failure delivered by the most recent resumption, for
    // connectExistingAccount to read when it continues.
    public Object result;

    public int label;

    public long startGeneration;

    public long generation;

    // Keeps the mutex held across a suspension so the resumed code can still reach it.
    public Mutex lock;

    public ImManager manager;

    public SdkRuntime.ImRuntimeSession session;

    public final SdkRuntime runtime;

    public QueryAndConnectContinuation(SdkRuntime this$0, Continuation<? super QueryAndConnectContinuation> $completion) {
        super((Continuation) $completion);
        this.runtime = this$0;
    }

    @Override
    @Nullable
    public final Object invokeSuspend(@NotNull Object $result) {
        this.result = $result;
        // Setting the sign bit marks this object as a resumed frame; connectExistingAccount clears the
        // bit and continues from label.
        this.label |= Integer.MIN_VALUE;
        // The ordinary arguments are passed as null and 0L; this frame is the last argument, and
        // its fields carry the state to continue from.
        return this.runtime.connectExistingAccount(null, null, 0L, this);
    }
}
