/*
 * A delayed check after a disconnect that schedules a reconnect only if nothing has changed in the
 * meantime.
 */
package app.chat.connection;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DisconnectCheckTask extends Lambda implements Function0 {
   public final long disconnectSeq;
   public final ChatRoomSession session;
   public final long accountGeneration;

   public DisconnectCheckTask(long disconnectSeq, ChatRoomSession session, long accountGeneration) {
      super(0);
      this.disconnectSeq = disconnectSeq;
      this.session = session;
      this.accountGeneration = accountGeneration;
   }

   @Override
   public final Object invoke() {
      // Each later disconnect advances disconnectSeq, so only the newest check clears
      // disconnectScheduled and goes on; older ones return at once.
      if(this.disconnectSeq == this.session.disconnectSeq) {
         this.session.disconnectScheduled = false;
         if(!this.session.disposed) {
            long accountGeneration = this.accountGeneration;
            ChatRoomSession session = this.session;
            // A reconnect needs the same account generation, credentials present, a DISCONNECTED
            // state and a session that is not paused.
            if(accountGeneration == session.accountGeneration && session.task != null && session.connectionState == ImConnection.Status.DISCONNECTED && !session.paused) {
               session.scheduleReconnect(accountGeneration);
            }
         }
      }

      return Unit.INSTANCE;
   }
}
