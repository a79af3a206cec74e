/*
 * A queued check that reports a room task failure with code -2 only if the request is still
 * current. The generation must equal accountGeneration, the sequence must equal lastRoomSequence,
 * and roomTaskPending must still be set. A stale check does nothing; for example, one made for
 * sequence 4 after sequence 5 has started.
 */
package app.chat.connection;

import kotlin.Unit;

public final class ErrorReport extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final long $generation;
    public final String $message;
    public final long $sequence;
    public final ChatRoomSession this$0;

    public ErrorReport(long generation, long sequence, ChatRoomSession chatRoomSession, String message) {
        super(0);
        this.$generation = generation;
        this.this$0 = chatRoomSession;
        this.$sequence = sequence;
        this.$message = message;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        long generation = this.$generation;
        ChatRoomSession chatRoomSession = this.this$0;
        if (generation == chatRoomSession.accountGeneration && this.$sequence == chatRoomSession.lastRoomSequence && chatRoomSession.roomTaskPending) {
            ChatRoomSession.reportFailure(-2, generation, this.$sequence, chatRoomSession, this.$message);
        }
        return Unit.INSTANCE;
    }
}
