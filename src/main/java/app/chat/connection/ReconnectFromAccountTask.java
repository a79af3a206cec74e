/*
 * A deferred retry that restarts init with the captured room id. It runs only if the session is
 * neither disposed nor TERMINAL, its loginSequence and accountGeneration still equal the captured
 * values, and the stored credentials still carry that id as their token.
 */
package app.chat.connection;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ReconnectFromAccountTask extends Lambda implements Function0 {
   public final ChatRoomSession session;
   public final long loginSeq;
   public final long accountGeneration;
   public final String roomId;

   public ReconnectFromAccountTask(long loginSeq, long accountGeneration, ChatRoomSession session, String roomId) {
      super(0);
      this.session = session;
      this.loginSeq = loginSeq;
      this.accountGeneration = accountGeneration;
      this.roomId = roomId;
   }

   @Override
   public final Object invoke() {
      if(!this.session.disposed) {
         long loginSeq = this.loginSeq;
         ChatRoomSession session = this.session;
         if(loginSeq == session.loginSequence && this.accountGeneration == session.accountGeneration && session.connectionState != ImConnection.Status.TERMINAL) {
            ImConnection.Credentials task = session.task;
            // A cleared task compares as null, so it matches only a null roomId.
            if(Intrinsics.areEqual(task != null ? task.token : null, this.roomId)) {
               ChatRoomSession current = this.session;
               // startInit is skipped while another init is in flight, so this path never starts a
               // second, overlapping init.
               if(!current.initInFlight) {
                  current.startInit(this.roomId, this.accountGeneration);
               }
            }
         }
      }

      return Unit.INSTANCE;
   }
}
