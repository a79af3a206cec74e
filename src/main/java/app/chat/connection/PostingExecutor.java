/*
 * An Executor that posts each runnable to the manager's mainHandler. The kind chosen at
 * construction selects a switch branch, and kind 0 and every other value post the same way.
 */
package app.chat.connection;

import java.util.concurrent.Executor;

public final class PostingExecutor implements Executor {
   public final int kind;
   public final ImManager manager;

   public PostingExecutor(ImManager manager, int kind) {
      this.kind = kind;
      this.manager = manager;
   }

   @Override
   public final void execute(Runnable runnable) {
      int kind = this.kind;
      ImManager manager = this.manager;
      switch(kind) {
      case 0:
         manager.mainHandler.post(runnable);
         return;
      default:
         manager.mainHandler.post(runnable);
         return;
      }
   }
}
