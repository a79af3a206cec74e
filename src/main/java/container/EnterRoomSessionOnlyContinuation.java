/*
 * Continuation record for the coordinator's suspending enterSessionOnly. Its fields hold the
 * values that must survive a suspension, and resuming re-enters enterSessionOnly with the saved
 * room, int, boolean and ticket.
 */
package container;

import app.bridge.SdkRuntime;
import feed.LiveFeedRoom;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugMetadata;

@DebugMetadata(c = "com.zb.live.sdk.container.LiveRoomCoordinator", f = "LiveRoomCoordinator.kt", l = {736, 745, 760, 765}, m = "enterRoomSessionOnly")
public final class EnterRoomSessionOnlyContinuation extends ContinuationImpl {
    public LiveRoomCoordinator L$0;
    public LiveFeedRoom L$1;
    public Object L$2;
    public int I$0;
    public boolean Z$0;
    public boolean Z$1;
    public Object result;
    public int label;
    public final LiveRoomCoordinator this$0;

    public EnterRoomSessionOnlyContinuation(LiveRoomCoordinator liveRoomCoordinator, Continuation<? super EnterRoomSessionOnlyContinuation> continuation) {
        super((Continuation) continuation);
        this.this$0 = liveRoomCoordinator;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit of label is the flag enterSessionOnly checks to reuse this resumed
        // continuation instead of wrapping a new one.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.enterSessionOnly(this.L$1, this.I$0, this.Z$0, (SdkRuntime.ImRoomIntentTicket) this.L$2, this);
    }
}
