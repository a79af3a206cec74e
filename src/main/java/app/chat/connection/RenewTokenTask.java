/*
 * Asks the ChatClient singleton to renew its token with the captured token. The result callback is
 * wrapped in a TokenRenewCallback, which reports 0 on success or the SDK error code on failure. If
 * getting the client or the call itself throws, the error is logged and the callback receives -1
 * at once.
 */
package app.chat.connection;

import io.agora.chat.ChatClient;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class RenewTokenTask extends Lambda implements Function0 {
   public final String token;
   public final ImManager.HistoryFetcher sdkSession;
   public final ChatRoomSession.ResultCallback callback;
   public final ImManager manager;

   public RenewTokenTask(ChatRoomSession.ResultCallback callback, ImManager.HistoryFetcher sdkSession, ImManager manager, String token) {
      super(0);
      this.token = token;
      this.sdkSession = sdkSession;
      this.callback = callback;
      this.manager = manager;
   }

   @Override
   public final Object invoke() {
      ChatRoomSession.ResultCallback callback = this.callback;

      try {
         ChatClient client = ChatClient.getInstance();
         String token = this.token;
         client.renewToken(token, new TokenRenewCallback(callback));
      } catch (Throwable error) {
         Object lock = ImManager.logLock;
         ImManager.logE("renewToken throw", error);
         error.getMessage();
         callback.onResult(-1);
      }

      return Unit.INSTANCE;
   }
}
