/*
 * An Executor that posts every runnable to the manager's mainHandler, so the work runs later on
 * that handler's thread instead of in the caller.
 */
package app.chat.connection;

import java.util.concurrent.Executor;

public final class MainThreadExecutor implements Executor {
   public final ImManager manager;

   public MainThreadExecutor(ImManager manager) {
      this.manager = manager;
   }

   @Override
   public final void execute(Runnable runnable) {
      ImManager manager = this.manager;
      manager.mainHandler.post(runnable);
   }
}
