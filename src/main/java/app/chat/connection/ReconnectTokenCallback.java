/*
 * Carries a token together with the generation and sequence of one attempt. On result it enqueues
 * on the owning session a FailureReport built from the error code and those values. The null check
 * throws if token is null.
 */
package app.chat.connection;

/* 带 token 的结果回调：把结果交给会话处理 */
public final class ReconnectTokenCallback implements ChatRoomSession.ResultCallback {
    public final ChatRoomSession owner;
    public final long generation;
    public final long sequence;
    public final String token;

    public ReconnectTokenCallback(long generation, long sequence, ChatRoomSession owner, String token) {
        this.owner = owner;
        this.generation = generation;
        this.sequence = sequence;
        this.token = token;
    }

    @Override
    public final void onResult(int errorCode) {
        ChatRoomSession owner = this.owner;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(owner, "this$0");
        String token = this.token;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(token, "$token");
        FailureReport failure = new FailureReport(errorCode, generation, sequence, owner, token);
        owner.enqueue(failure);
    }
}
