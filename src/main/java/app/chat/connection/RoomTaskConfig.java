/*
 * Groups what room tasks need: a worker ExecutorService and a plain Executor. The limit and
 * enabled flag are suppliers invoked for their current values rather than fixed values. The state
 * field is volatile, so other threads can replace and read it without locking.
 */
package app.chat.connection;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/* 房间任务使用的配置提供者与执行器 */
public final class RoomTaskConfig {
    public final ExecutorService worker;
    public final Executor executor;
    public final kotlin.jvm.functions.Function0<Integer> limitProvider;
    public final kotlin.jvm.functions.Function0<Boolean> enabledProvider;
    public volatile ReplacementLogoutOutcome state;

    public RoomTaskConfig(
        kotlin.jvm.functions.Function0<Integer> limitProvider,
        kotlin.jvm.functions.Function0<Boolean> enabledProvider,
        ExecutorService worker,
        Executor executor
    ) {
        this.limitProvider = limitProvider;
        this.enabledProvider = enabledProvider;
        this.worker = worker;
        this.executor = executor;
    }
}
