/*
 * Wraps an action so that it runs only if the generation captured at construction still equals the
 * session's listenerGeneration when invoke is called. The test is strict equality, so any mismatch
 * drops the action. For example, an event queued under generation 3 is discarded once the listener
 * generation is 4.
 */
package app.chat.connection;

import kotlin.Unit;

public final class GenerationGuardedAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final long $generation;
    public final ChatRoomSession this$0;
    public final kotlin.jvm.functions.Function0<Unit> $action;

    public GenerationGuardedAction(long generation, ChatRoomSession chatRoomSession, kotlin.jvm.functions.Function0<Unit> function0) {
        super(0);
        this.$generation = generation;
        this.this$0 = chatRoomSession;
        this.$action = function0;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Read at run time, not when the wrapper was built, so a change made while the action
        // waited in the queue still counts.
        long callbackGeneration = this.this$0.listenerGeneration;
        // ignore events from callbacks of an older generation
        if (this.$generation == callbackGeneration) {
            this.$action.invoke();
        }
        return Unit.INSTANCE;
    }
}
