/*
 * A Runnable that holds four untyped slots and chooses its work by kind when it runs. Kind 0
 * starts client setup through a HistoryFetcher. Kinds 1 and 2, and any other value, cast the slots
 * to the needed types and pass them to static ChatManager methods. Callers must put the right
 * types in the right slots for the kind, or run throws ClassCastException.
 */
package app.chat.connection;

import io.agora.CallBack;
import io.agora.ValueCallBack;
import io.agora.chat.ChatManager;
import io.agora.chat.Conversation;
import io.agora.chat.ConversationFilter;
import kotlin.Unit;

import java.util.List;

public final class ChatManagerTask implements Runnable {
   public final int kind;
   public final Object target;
   public final Object key;
   public final Object value;
   public final Object extra;

   /**
    * This overload takes value before key, while the one below takes key before value, so argument
    * order depends on the overload used.
    */
   public ChatManagerTask(Object target, Object value, Object key, Object extra, int kind) {
      this.kind = kind;
      this.target = target;
      this.value = value;
      this.key = key;
      this.extra = extra;
   }

   public ChatManagerTask(ChatManager target, String key, Object value, Object extra, int kind) {
      this.kind = kind;
      this.target = target;
      this.key = key;
      this.value = value;
      this.extra = extra;
   }

   @Override
   public final void run() {
      int kind = this.kind;
      Object extra = this.extra;
      Object value = this.value;
      Object key = this.key;
      Object target = this.target;
      switch(kind) {
      case 0: {
         ImManager.HistoryFetcher sdkSession = (ImManager.HistoryFetcher)target;
         ChatRoomSession.ResultCallback callback = (ChatRoomSession.ResultCallback)value;
         String appKey = (String)key;
         ImManager manager = (ImManager)extra;
         // Once the fetcher is disposed nothing runs, and the callback is never called.
         if(!sdkSession.disposedFlag.get()) {
            ClientInitTask initTask = new ClientInitTask(callback, manager, appKey);
            // A null result from runGuarded is treated as failure and reported to the callback as
            // -1.
            if((Unit)sdkSession.disposeGuard.runGuarded(initTask) == null) {
               callback.onResult(-1);
            }
         }
         return;
      }
      case 1:
         ChatManager.f((ChatManager)target, (String)key, (String)value, (CallBack)extra);
         return;
      case 2:
         ChatManager.m((ChatManager)target, (List)value, (Conversation.EMMarkType)key, (CallBack)extra);
         return;
      // Every kind other than 0, 1 and 2 lands here.
      default:
         ChatManager.b((ChatManager)target, (String)key, (ConversationFilter)value, (ValueCallBack)extra);
         return;
      }
   }
}
