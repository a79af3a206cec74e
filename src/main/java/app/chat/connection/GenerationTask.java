/*
 * One Runnable serves two jobs chosen by kind, with owner, payload and data reused for different
 * types. Kind 0 comes from GenerationDispatcher.post and runs the action on data only if the
 * dispatcher's generation still equals the one captured at posting. Kind 1 is built with an
 * ImManager, a room id and a message list, and it reports history completion with the list's size.
 */
package app.chat.connection;

import java.util.List;

/* 两种任务：代数未变时执行回调，或通知历史消息加载完成 */
public final class GenerationTask implements Runnable {
    /**
     * Selects how the untyped fields are cast in run: 0 for a dispatcher task, 1 for a history
     * report.
     */
    public final int kind;
    public final Object owner;
    public final Object payload;
    public final long generation;
    public final Object data;

    public GenerationTask(
        ImManager owner,
        String payload,
        long generation,
        List data
    ) {
        this.kind = 1;
        this.owner = owner;
        this.payload = payload;
        this.generation = generation;
        this.data = data;
    }

    public GenerationTask(
        long generation,
        GenerationDispatcher owner,
        kotlin.jvm.functions.Function1 payload,
        Object data
    ) {
        this.kind = 0;
        this.owner = owner;
        this.payload = payload;
        this.generation = generation;
        this.data = data;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                GenerationDispatcher dispatcher = (GenerationDispatcher)owner;
                kotlin.jvm.functions.Function1 action = (kotlin.jvm.functions.Function1)payload;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dispatcher, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(action, "$action");
                // Example: a task posted at generation 5 is skipped silently if the dispatcher
                // advances to 6 before it runs.
                if (generation == dispatcher.generation.get()) {
                    action.invoke(data);
                }
                return;
            }
        }

        // Every kind other than 0 reaches here; only the message count is passed on, not the
        // messages.
        ImManager manager = (ImManager)owner;
        String roomId = (String)payload;
        List displayMessages = (List)data;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(manager, "this$0");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(roomId, "$roomId");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(displayMessages, "$displayMessages");
        ImManager.dispatchHistoryComplete(manager, roomId, generation, displayMessages.size());
    }
}
