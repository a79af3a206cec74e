/*
 * Clears the session's token, join state and credentials, and leaves any room it was in or
 * joining. Only a generation above resetGeneration takes effect, and it then becomes the new
 * resetGeneration, so a stale or repeated reset does nothing.
 */
package app.chat.connection;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class StateResetTask extends Lambda implements Function0 {
   public final long generation;
   public final ChatRoomSession session;

   public StateResetTask(long generation, ChatRoomSession session) {
      super(0);
      this.generation = generation;
      this.session = session;
   }

   @Override
   public final Object invoke() {
      ChatRoomSession session = this.session;
      if(this.generation > session.resetGeneration) {
         session.resetGeneration = this.generation;
         // Both ids are read before clearing, because pendingRoomId is nulled just below and
         // leaveRoom still needs them.
         String pendingRoomId = session.pendingRoomId;
         String roomId = session.joinedRoomId;
         session.token = null;
         session.pendingRoomId = null;
         // Advancing tokenGeneration and connectSeq makes any earlier ReconnectIfStaleTask skip
         // its join.
         ++session.tokenGeneration;
         ++session.connectSeq;
         session.connectScheduled = false;
         session.joinAttempts = 0;
         session.clearTask();
         session.joinState = ChatRoomSession.JoinState.NONE;
         session.notifyStateChanged();
         // Only one room is left here: the joined one if it is set, otherwise the pending one.
         if(roomId != null) {
            session.leaveRoom(roomId);
         } else if(pendingRoomId != null) {
            session.leaveRoom(pendingRoomId);
         }

         ChatRoomSession.JoinRequest request = session.currentJoin;
         String requestRoomId;
         if(request != null) {
            requestRoomId = request.roomId;
         } else {
            requestRoomId = null;
         }

         // The current join request's room is also left through the environment, unless it equals
         // the joined room already left above, so that room is not left twice.
         if(requestRoomId != null) {
            if(Intrinsics.areEqual(requestRoomId, roomId)) {
               requestRoomId = null;
            }

            if(requestRoomId != null) {
               session.environment.leaveRoom(requestRoomId);
            }
         }
      }

      return Unit.INSTANCE;
   }
}
