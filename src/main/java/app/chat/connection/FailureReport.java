/*
 * Defers a call to ChatRoomSession.reportFailure with a code, generation, sequence and message
 * captured at construction. Unlike ErrorReport, it makes no check of its own before the call and
 * passes its own code instead of -2.
 */
package app.chat.connection;

import kotlin.Unit;

public final class FailureReport extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final long $generation;
    public final String $message;
    public final long $sequence;
    public final int $code;
    public final ChatRoomSession this$0;

    public FailureReport(int code, long generation, long sequence, ChatRoomSession chatRoomSession, String message) {
        super(0);
        this.this$0 = chatRoomSession;
        this.$generation = generation;
        this.$sequence = sequence;
        this.$message = message;
        this.$code = code;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        ChatRoomSession.reportFailure(this.$code, this.$generation, this.$sequence, this.this$0, this.$message);
        return Unit.INSTANCE;
    }
}
