/*
 * Runnable that reports a finished history fetch for a room and generation with a message count of
 * 0. FetchHistoryTask posts it to the main handler when fetching throws, so completion is still
 * delivered.
 */
package app.chat.connection;

public final class HistoryFetchTask implements Runnable {
    public final ImManager owner;
    public final String roomId;
    public final long generation;

    public HistoryFetchTask( ImManager owner,  String roomId, long generation) {
        this.owner = owner;
        this.roomId = roomId;
        this.generation = generation;
    }

    @Override
    public final void run() {
         ImManager manager = owner;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(manager, "this$0");
         String room = roomId;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(room, "$roomId");
        ImManager.dispatchHistoryComplete(manager, room, generation, 0);
    }
}
