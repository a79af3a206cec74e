/*
 * A queued timeout for one login attempt. It calls retryConnect with code -2 only when the account
 * generation and the loginSequence captured at scheduling still match and the session is still
 * LOGGING_IN. If the login has already finished, or a newer attempt with sequence 7 has replaced
 * sequence 6, the check does nothing.
 */
package app.chat.connection;

import kotlin.Unit;

public final class LoginTimeoutCheck extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final long $generation;
    public final long $sequence;
    public final ChatRoomSession this$0;

    public LoginTimeoutCheck(long generation, ChatRoomSession chatRoomSession, long sequence) {
        super(0);
        this.$generation = generation;
        this.this$0 = chatRoomSession;
        this.$sequence = sequence;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        long generation = this.$generation;
        ChatRoomSession chatRoomSession = this.this$0;
        if (generation == chatRoomSession.accountGeneration && this.$sequence == chatRoomSession.loginSequence && chatRoomSession.connectionState == ImConnection.Status.LOGGING_IN) {
            ChatRoomSession.retryConnect(-2, generation, this.$sequence, chatRoomSession);
        }
        return Unit.INSTANCE;
    }
}
