/*
 * Applies a room id to the session's stored credentials, keeping appKey and userId and putting the
 * id in the token field, then restarts setup in one of three ways. A TERMINAL session with a
 * changed id is reset and reinitialized with a ReconnectRetryCallback carrying both generations.
 * If an init is already running, the id is queued. Otherwise login counters restart and startInit
 * runs at once. A null task or a blank id does nothing.
 */
package app.chat.connection;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class AccountUpdateTask extends Lambda implements Function0 {
   public final ChatRoomSession session;
   public final String roomId;

   public AccountUpdateTask(ChatRoomSession session, String roomId) {
      super(0);
      this.session = session;
      this.roomId = roomId;
   }

   @Override
   public final Object invoke() {
      ChatRoomSession session = this.session;
      ImConnection.Credentials task = session.task;
      if(task != null) {
         String roomId = this.roomId;
         if(!StringsKt.isBlank(roomId)) {
            // Computed before the credentials are replaced, so it compares against the old token;
            // only a change restarts a TERMINAL session.
            boolean changed = !Intrinsics.areEqual(roomId, task.token);
            String appKey = task.appKey;
            String userId = task.userId;
            session.task = new ImConnection.Credentials(appKey, userId, roomId);
            if(session.connectionState == ImConnection.Status.TERMINAL) {
               if(changed) {
                  session.reset(false);
                  session.notifyConnected();
                  session.connectionState = ImConnection.Status.DISCONNECTED;
                  session.paused = false;
                  long accountGeneration = session.accountGeneration;
                  // Advancing connectGeneration means a result handler still holding the old
                  // value, such as InitializeResultHandler, no longer matches and is ignored.
                  long connectGeneration = session.connectGeneration = 1L + session.connectGeneration;
                  // Only INITIALIZING is published. The DISCONNECTED assignment above is
                  // overwritten before notifyStateChanged.
                  session.connectionState = ImConnection.Status.INITIALIZING;
                  session.notifyStateChanged();
                  ReconnectRetryCallback retryCallback = new ReconnectRetryCallback(0, accountGeneration, connectGeneration, session);
                  session.environment.initialize(appKey, retryCallback);
               }
            } else if(session.initInFlight) {
               // An init is already in flight, so the id waits in queuedToken instead of starting
               // a second init.
               session.queuedToken = roomId;
            } else {
               // Advancing loginSequence makes any ReconnectFromAccountTask created for an earlier
               // sequence skip its startInit.
               session.loginAttempts = 0;
               session.loginSequence += 1L;
               session.startInit(roomId, session.accountGeneration);
            }
         }
      }

      return Unit.INSTANCE;
   }
}
