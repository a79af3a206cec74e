/*
 * A Runnable that later hands one chat room message, its room id and a timestamp to
 * ImManager.dispatchChatRoomMessage, with the last argument true. It does nothing if the
 * HistoryFetcher was disposed by the time it runs.
 */
package app.chat.connection;

import io.agora.chat.ChatMessage;

public final class DeferredMessageTask implements Runnable {
   public final ImManager.HistoryFetcher sdkSession;
   public final ImManager manager;
   public final ChatMessage message;
   public final String roomId;
   public final long timestamp;

   public DeferredMessageTask(ImManager.HistoryFetcher sdkSession, ImManager manager, ChatMessage message, String roomId, long timestamp) {
      this.sdkSession = sdkSession;
      this.manager = manager;
      this.message = message;
      this.roomId = roomId;
      this.timestamp = timestamp;
   }

   @Override
   public final void run() {
      ImManager.HistoryFetcher sdkSession = this.sdkSession;
      ImManager manager = this.manager;
      ChatMessage message = this.message;
      String roomId = this.roomId;
      // The flag is read at run time rather than at creation, so a dispose between posting and
      // running drops the message.
      if(!sdkSession.disposedFlag.get()) {
         Long timestamp = this.timestamp;
         Object lock = ImManager.logLock;
         manager.dispatchChatRoomMessage(message, roomId, timestamp, true);
      }
   }
}
