/*
 * Turns a result code into work queued on the session. Kind 0 wraps it in an
 * InitializeResultHandler, and any other kind wraps it in a RetryConnect. Both carry the
 * generation and sequence captured when this callback was created.
 */
package app.chat.connection;

/* 结果回调：按 kind 交给初始化结果处理或重连处理 */
public final class ReconnectRetryCallback implements ChatRoomSession.ResultCallback {
    public final int kind;
    public final ChatRoomSession owner;
    public final long generation;
    public final long sequence;

    public ReconnectRetryCallback(int kind, long generation, long sequence, ChatRoomSession owner) {
        this.kind = kind;
        this.owner = owner;
        this.generation = generation;
        this.sequence = sequence;
    }

	@Override
    public final void onResult(int errorCode) {
        // Only 0 is special; every other kind value takes the RetryConnect path. Nothing runs
        // inline, because the handler is only enqueued for the session to process.
        switch (kind) {
            case 0:
                long generation = this.generation;
                long sequence = this.sequence;
                ChatRoomSession owner = this.owner;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(owner, "this$0");
                InitializeResultHandler action = new InitializeResultHandler(errorCode, generation, sequence, owner);
                owner.enqueue(action);
                return;
            default:
                generation = this.generation;
                sequence = this.sequence;
                owner = this.owner;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(owner, "this$0");
				RetryConnect action2 = new RetryConnect(errorCode, generation, sequence, owner);
                owner.enqueue(action2);
        }

    }
}
