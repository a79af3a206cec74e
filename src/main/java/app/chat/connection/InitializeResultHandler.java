/*
 * Handles the result code of an environment initialize call. A nonzero code is reported as a
 * CONFIG failure, completes init with that code and is logged. A zero code attaches the connection
 * listeners if they are not yet attached, then either marks the session CONNECTED or sets it
 * DISCONNECTED and schedules a reconnect.
 */
package app.chat.connection;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class InitializeResultHandler extends Lambda implements Function0 {
   public final long accountGeneration;
   public final ChatRoomSession session;
   public final long connectGeneration;
   public final int code;

   public InitializeResultHandler(int code, long accountGeneration, long connectGeneration, ChatRoomSession session) {
      super(0);
      this.accountGeneration = accountGeneration;
      this.session = session;
      this.connectGeneration = connectGeneration;
      this.code = code;
   }

   @Override
   public final Object invoke() {
      ChatRoomSession session = this.session;
      long accountGeneration = this.accountGeneration;
      // Ignore results that belong to an older account or connect attempt
      if(accountGeneration == session.accountGeneration) {
         // AccountUpdateTask advances connectGeneration before the initialize it starts, so a
         // result from an earlier initialize is dropped here.
         if(this.connectGeneration == session.connectGeneration) {
            int code = this.code;
            if(code != 0) {
               session.reportFailure(code, ChatRoomSession.FailureSource.CONFIG, false);
               session.completeInit(code, true);
               String message = "initialize failed code=" + code;
               session.logger.invoke(message);
            } else {
               boolean registered = session.listenerRegistered;
               ChatRoomSession.SessionBackend environment = session.environment;
               if(!registered) {
                  // listenerGeneration is advanced and passed to the bridge, and
                  // listenerRegistered is set after attaching, so later successful results skip
                  // this block and never attach a second set.
                  long listenerGeneration = session.listenerGeneration += 1L;
                  environment.attachListeners(new ConnectionEventBridge(listenerGeneration, session));
                  session.listenerRegistered = true;
               }

               ImConnection.Credentials task = session.task;
               // Without credentials the state is left as it was and no reconnect is scheduled.
               if(task != null) {
                  // A matching SDK user means already connected, and a join follows if autoJoinEnabled
                  // is on. Otherwise the session goes DISCONNECTED and reconnects.
                  if(environment.isLoggedIn(task.userId)) {
                     session.connectionState = ImConnection.Status.CONNECTED;
                     session.notifyConnected();
                     session.notifyStateChanged();
                     if(session.autoJoinEnabled && !session.isJoinPending()) {
                        session.joinPendingRoom();
                     }
                  } else {
                     session.connectionState = ImConnection.Status.DISCONNECTED;
                     session.scheduleReconnect(accountGeneration);
                  }
               }
            }
         }
      }

      return Unit.INSTANCE;
   }
}
