/*
 * Adapts the SDK CallBack to a ResultCallback: success reports 0, an error reports the SDK code
 * and drops the message, and progress updates are ignored.
 */
package app.chat.connection;

import io.agora.CallBack;

public final class TokenRenewCallback implements CallBack {
   public final ChatRoomSession.ResultCallback callback;

   public TokenRenewCallback(ChatRoomSession.ResultCallback callback) {
      this.callback = callback;
   }

   @Override
   public final void onError(int code, String message) {
      this.callback.onResult(code);
   }

   @Override
   public final void onProgress(int progress, String status) {
   }

   @Override
   public final void onSuccess() {
      this.callback.onResult(0);
   }
}
