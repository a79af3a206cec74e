/*
 * Posts callbacks to an executor, tagged with the generation current at posting time. advance
 * bumps the generation, so anything posted earlier is skipped when it finally runs, because
 * GenerationTask compares its tag with the live value.
 */
package app.chat.connection;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicLong;

/* 按代数分发回调：代数推进后，之前提交的回调不再执行 */
public final class GenerationDispatcher {
    public final Executor executor;
    public final AtomicLong generation;

    public GenerationDispatcher(Executor executor) {
        this.executor = executor;
        this.generation = new AtomicLong();
    }

    public final void advance() {
        generation.incrementAndGet();
    }

    public final <T> void post(T payload, kotlin.jvm.functions.Function1<? super T, kotlin.Unit> action) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(action, "action");
        Object data = payload;
        // A null payload is dropped without posting anything.
        if (payload == null) {
            return;
        }
        long g = generation.get();
        GenerationTask task = new GenerationTask(g, this, action, data);
        executor.execute(task);
    }
}
