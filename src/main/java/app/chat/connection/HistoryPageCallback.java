/*
 * Handles one page of a chat room history fetch and decides whether to fetch another. Each
 * successful page is appended to the collected list. Unless a stop condition is met,
 * fetchHistoryPage is called again with the new cursor and the same list, pageIds set and
 * sequence, so the same objects pass along the whole chain of pages. When paging stops or a page
 * fails, replayHistory receives whatever has been collected so far. Once the HistoryFetcher's
 * disposedFlag is set, any result is dropped without logging or replay.
 */
package app.chat.connection;

import io.agora.ValueCallBack;
import io.agora.chat.ChatMessage;
import io.agora.chat.CursorResult;
import io.agora.chat.FetchMessageOption;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class HistoryPageCallback implements ValueCallBack {
    /**
     * Shared by every page of one fetch; its disposedFlag is checked before any work.
     */
    public final ImManager.HistoryFetcher fetchState;
    /**
     * Grows in place across pages, so each callback sees the messages from all earlier pages.
     */
    public final List<ChatMessage> collected;
    public final ImManager manager;
    public final String $roomId;
    /**
     * Only its size is read here, where it is logged as the page number, and it is passed on
     * unchanged to the next page.
     */
    public final Set<String> pageIds;
    public final long $sequence;
    public final FetchMessageOption $fetchOption;

    public HistoryPageCallback(ImManager.HistoryFetcher historyFetcher, List<ChatMessage> collected, ImManager imManager, String roomId, Set<String> pageIds, long sequence, FetchMessageOption fetchMessageOption) {
        this.fetchState = historyFetcher;
        this.collected = collected;
        this.manager = imManager;
        this.$roomId = roomId;
        this.pageIds = pageIds;
        this.$sequence = sequence;
        this.$fetchOption = fetchMessageOption;
    }

    @Override // io.agora.ValueCallBack
    public final void onError(int code, String message) {
        ImManager.HistoryFetcher historyFetcher = this.fetchState;
        // A disposed fetcher gets no log and no replay, even for a failure.
        if (historyFetcher.disposedFlag.get()) {
            return;
        }
        StringBuilder sb = new StringBuilder("historyMessages pageFailed room=");
        sb.append(this.$roomId);
        sb.append(" page=");
        sb.append(this.pageIds.size());
        sb.append(" collected=");
        List<ChatMessage> collected = this.collected;
        sb.append(collected.size());
        sb.append(" code=");
        sb.append(code);
        sb.append(" message=");
        if (message == null) {
            message = "";
        }
        sb.append(message);
        String msg = sb.toString();
        Object lock = ImManager.logLock;
        this.manager.getClass();
        ImManager.logWarning(msg);
        // A failed page still replays what earlier pages gathered. For example, if pages 1 and 2
        // brought 40 messages and page 3 fails, those 40 are replayed.
        historyFetcher.replayHistory(this.$roomId, collected, this.$sequence);
    }

    @Override // io.agora.ValueCallBack
    public void onProgress(int progress, String status) {
        ValueCallBack.super.onProgress(progress, status);
    }

    @Override // io.agora.ValueCallBack
    public final void onSuccess(Object obj) {
        CursorResult cursorResult = (CursorResult) obj;
        ImManager.HistoryFetcher historyFetcher = this.fetchState;
        if (historyFetcher.disposedFlag.get()) {
            return;
        }
        // A null result or null data counts as an empty page: the list is unchanged, but the
        // cursor and stop checks still run.
        List data = cursorResult != null ? (List) cursorResult.getData() : null;
        if (data == null) {
            data = kotlin.collections.CollectionsKt.emptyList();
        }
        List<ChatMessage> list = this.collected;
        list.addAll(data);
        // A null cursor becomes empty, which isBlank treats as the last page.
        String cursor = cursorResult != null ? cursorResult.getCursor() : null;
        if (cursor == null) {
            cursor = "";
        }
        boolean isEmpty = list.isEmpty();
        int chatCount = 0;
        if (!isEmpty) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                // Counts the messages that hasTextContent accepts across the whole collected list,
                // not just this page. The count throws if it ever wraps negative.
                if (ImManager.HistoryFetcher.hasTextContent(historyFetcher, (ChatMessage) it.next()) && (chatCount = chatCount + 1) < 0) {
                    throw new ArithmeticException("Count overflow has happened.");
                }
            }
        }
        StringBuilder sb = new StringBuilder("historyMessages pageSuccess room=");
        sb.append(this.$roomId);
        sb.append(" page=");
        sb.append(this.pageIds.size());
        sb.append(" received=");
        sb.append(data.size());
        sb.append(" collected=");
        sb.append(list.size());
        sb.append(" chatCount=");
        sb.append(chatCount);
        sb.append(" hasNext=");
        sb.append(!kotlin.text.StringsKt.isBlank(cursor));
        String msg = sb.toString();
        Object lock = ImManager.logLock;
        this.manager.getClass();
        ImManager.logI(msg);
        int size = list.size();
        // Stop paging at the last page, after 5 chat messages or after 100 messages in total
        if (kotlin.text.StringsKt.isBlank(cursor) || chatCount >= 5 || size >= 100) {
            historyFetcher.replayHistory(this.$roomId, list, this.$sequence);
        } else {
            // Continues from the cursor just received. For example, 60 messages with 3 text ones
            // and a non-blank cursor fetch the next page, and that page adds to the same list, so
            // the totals keep growing toward the limits.
            ImManager.HistoryFetcher.fetchHistoryPage(historyFetcher, this.$roomId, this.$sequence, this.$fetchOption, cursor, list, this.pageIds);
        }
    }
}
