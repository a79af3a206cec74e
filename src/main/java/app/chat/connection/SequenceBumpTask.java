/*
 * Advances updateSequence by one, holding at Long.MAX_VALUE, then dispatches the given credentials
 * through dispatchTask. Unlike SequenceUpdateTask it always dispatches, so each call counts as the
 * newest update.
 */
package app.chat.connection;

public final class SequenceBumpTask extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final ImConnection.Credentials $task;
    public final ChatRoomSession this$0;

    public SequenceBumpTask(ChatRoomSession chatRoomSession, ImConnection.Credentials sessionTask) {
        super(0);
        this.this$0 = chatRoomSession;
        this.$task = sessionTask;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        ChatRoomSession chatRoomSession = this.this$0;
        long sequence = chatRoomSession.updateSequence;
        // increment without overflowing
        chatRoomSession.updateSequence = sequence != Long.MAX_VALUE ? 1L + sequence : Long.MAX_VALUE;
        ChatRoomSession.dispatchTask(chatRoomSession, this.$task);
        return kotlin.Unit.INSTANCE;
    }
}
