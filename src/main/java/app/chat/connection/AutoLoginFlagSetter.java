/*
 * Switches the session's autoJoinEnabled flag and, when it is turned on, tries to join the pending
 * room. A call that leaves the flag unchanged does nothing. Any change advances connectSeq and
 * clears connectScheduled, so a ReconnectIfStaleTask scheduled earlier finds a different sequence
 * and stops.
 */
package app.chat.connection;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class AutoLoginFlagSetter extends Lambda implements Function0 {
   public final ChatRoomSession session;
   public final boolean autoLogin;

   public AutoLoginFlagSetter(ChatRoomSession session, boolean autoLogin) {
      super(0);
      this.session = session;
      this.autoLogin = autoLogin;
   }

   @Override
   public final Object invoke() {
      ChatRoomSession session = this.session;
      boolean autoLogin = this.autoLogin;
      if(session.autoJoinEnabled != autoLogin) {
         session.autoJoinEnabled = autoLogin;
         session.connectSeq += 1L;
         session.connectScheduled = false;
         if(autoLogin) {
            ImConnection.Credentials task = session.task;
            // If the SDK already reports this user as logged in, the session is marked CONNECTED
            // first, so the join check below can pass.
            if(session.connectionState != ImConnection.Status.TERMINAL && task != null) {
               String userId = task.userId;
               if(session.environment.isLoggedIn(userId)) {
                  session.paused = false;
                  session.connectionState = ImConnection.Status.CONNECTED;
                  session.notifyConnected();
               }
            }

            // The join needs a token, a CONNECTED state and no join already pending; joinState
            // becomes WAITING_FOR_ACCOUNT only when there is no current join request.
            if(session.token != null && session.connectionState == ImConnection.Status.CONNECTED && !session.isJoinPending()) {
               if(session.currentJoin == null) {
                  session.joinState = ChatRoomSession.JoinState.WAITING_FOR_ACCOUNT;
               }

               session.notifyStateChanged();
               session.joinPendingRoom();
            }
         }
      }

      return Unit.INSTANCE;
   }
}
