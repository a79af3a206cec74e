/*
 * A deferred join attempt that proceeds only if it is still the latest one scheduled. It clears
 * connectScheduled, then joins when the session is not disposed and is still CONNECTED with no
 * join pending.
 */
package app.chat.connection;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ReconnectIfStaleTask extends Lambda implements Function0 {
   public final long connectSeq;
   public final ChatRoomSession session;
   public final long accountGeneration;
   public final long tokenGeneration;
   public final String token;

   public ReconnectIfStaleTask(long connectSeq, ChatRoomSession session, long accountGeneration, long tokenGeneration, String token) {
      super(0);
      this.connectSeq = connectSeq;
      this.session = session;
      this.accountGeneration = accountGeneration;
      this.tokenGeneration = tokenGeneration;
      this.token = token;
   }

   @Override
   public final Object invoke() {
      // AutoLoginFlagSetter and StateResetTask both advance connectSeq, so a task scheduled before
      // either of them stops here without touching connectScheduled.
      if(this.connectSeq == this.session.connectSeq) {
         this.session.connectScheduled = false;
         if(!this.session.disposed) {
            ChatRoomSession session = this.session;
            // Joins only if autoJoinEnabled is still on and the account generation, token generation and
            // token all equal the values captured when scheduled.
            if(session.autoJoinEnabled && this.accountGeneration == session.accountGeneration && this.tokenGeneration == session.tokenGeneration && Intrinsics.areEqual(this.token, session.token)) {
               // The state is rechecked at run time because it may have changed since the task was
               // scheduled.
               if(this.session.connectionState == ImConnection.Status.CONNECTED && !this.session.isJoinPending()) {
                  this.session.joinPendingRoom();
               }
            }
         }
      }

      return Unit.INSTANCE;
   }
}
