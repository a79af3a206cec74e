/*
 * Rechecks the SDK login for a session that has credentials and is not TERMINAL. If the user is
 * logged in, the session becomes CONNECTED, pendingRoomId is cleared, listeners are notified, and
 * a join follows when autoJoinEnabled allows it. If not, a DISCONNECTED session that is not paused
 * schedules a reconnect under the current accountGeneration.
 */
package app.chat.connection;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ConnectedStateUpdate extends Lambda implements Function0 {
   public final ChatRoomSession session;

   public ConnectedStateUpdate(ChatRoomSession session) {
      super(0);
      this.session = session;
   }

   @Override
   public final Object invoke() {
      ChatRoomSession session = this.session;
      ImConnection.Credentials task = session.task;
      if(task != null && session.connectionState != ImConnection.Status.TERMINAL) {
         String userId = task.userId;
         if(session.environment.isLoggedIn(userId)) {
            session.paused = false;
            session.connectionState = ImConnection.Status.CONNECTED;
            session.pendingRoomId = null;
            // Set only when a token exists and no join is pending, and before the notifications
            // below publish it.
            if(!session.isJoinPending() && session.token != null) {
               session.joinState = ChatRoomSession.JoinState.WAITING_FOR_ACCOUNT;
            }

            session.notifyConnected();
            session.notifyStateChanged();
            if(session.autoJoinEnabled && !session.isJoinPending()) {
               session.joinPendingRoom();
            }
         } else if(!session.paused && session.connectionState == ImConnection.Status.DISCONNECTED) {
            session.scheduleReconnect(session.accountGeneration);
         }
      }

      return Unit.INSTANCE;
   }
}
