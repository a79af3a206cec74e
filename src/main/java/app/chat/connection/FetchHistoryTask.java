/*
 * Starts a paged history fetch for one room in the UP direction, with saving turned off, by
 * calling HistoryFetcher.fetchHistoryPage with fresh accumulators. If anything thrown escapes that
 * call, the error is logged. A HistoryFetchTask is then posted to the main handler, which reports
 * completion with zero messages, so the fetch is still reported as ended.
 */
package app.chat.connection;

import io.agora.chat.Conversation;
import io.agora.chat.FetchMessageOption;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import kotlin.Unit;

/* 异步拉取房间历史消息；出错时记录日志并在主线程通知完成 */
public final class FetchHistoryTask extends kotlin.jvm.internal.Lambda<Object> implements kotlin.jvm.functions.Function0<Object> {
    public final ImManager.HistoryFetcher owner;
    public final String roomId;
    public final long generation;
    public final ImManager roomOwner;

    public FetchHistoryTask(ImManager.HistoryFetcher owner, String roomId, long generation, ImManager roomOwner) {
        super(0);
        this.owner = owner;
        this.roomId = roomId;
        this.generation = generation;
        this.roomOwner = roomOwner;
    }

    @Override
    public final Object invoke() {
        try {
            FetchMessageOption option = new FetchMessageOption();
            option.setDirection(Conversation.SearchDirection.UP);
            option.setIsSave(false);
            // The list and the LinkedHashSet are new for every run, so repeated fetches start with
            // empty accumulators; the set keeps insertion order and ignores duplicates.
            ImManager.HistoryFetcher.fetchHistoryPage(owner, roomId, generation, option, "", 
                (List)(new ArrayList()), 
                (Set)(new LinkedHashSet()));
            return Unit.INSTANCE;
        } catch (Throwable error) {
            String message = "asyncFetchHistoryMessages throw room=" + this.roomId;
            Object companion = ImManager.logLock;
            ImManager manager = this.roomOwner;
            manager.getClass();
            ImManager.logE(message, error);
            // On this error path the method returns the Boolean from post instead of Unit.
            return this.roomOwner.mainHandler.post(new HistoryFetchTask(this.roomOwner, this.roomId, this.generation));
        }
    }
}
