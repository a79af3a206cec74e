/*
 * Defers ChatRoomSession.retryConnect with the code, generation and sequence captured at
 * construction. It makes no check of its own, whereas LoginTimeoutCheck makes the same call only
 * after confirming the attempt is current.
 */
package app.chat.connection;

import kotlin.Unit;

public final class RetryConnect extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final long $generation;
    public final long $sequence;
    public final int $code;
    public final ChatRoomSession this$0;

    public RetryConnect(int code, long generation, long sequence, ChatRoomSession chatRoomSession) {
        super(0);
        this.this$0 = chatRoomSession;
        this.$generation = generation;
        this.$sequence = sequence;
        this.$code = code;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        ChatRoomSession.retryConnect(this.$code, this.$generation, this.$sequence, this.this$0);
        return Unit.INSTANCE;
    }
}
