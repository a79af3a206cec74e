/*
 * Dispatches credentials only when their sequence is newer than updateSequence, and stores the new
 * sequence first. For example, with updateSequence at 5, sequence 6 dispatches and sets it to 6,
 * while 5 or 4 is dropped. A bump from SequenceBumpTask in between can make a later-arriving
 * sequence stale.
 */
package app.chat.connection;

public final class SequenceUpdateTask extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final long $sequence;
    public final ImConnection.Credentials $task;
    public final ChatRoomSession this$0;

    public SequenceUpdateTask(long sequence, ChatRoomSession chatRoomSession, ImConnection.Credentials sessionTask) {
        super(0);
        this.$sequence = sequence;
        this.this$0 = chatRoomSession;
        this.$task = sessionTask;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        ChatRoomSession chatRoomSession = this.this$0;
        long currentSequence = chatRoomSession.updateSequence;
        long sequence = this.$sequence;
        if (sequence > currentSequence) {
            chatRoomSession.updateSequence = sequence;
            ChatRoomSession.dispatchTask(chatRoomSession, this.$task);
        }
        return kotlin.Unit.INSTANCE;
    }
}
