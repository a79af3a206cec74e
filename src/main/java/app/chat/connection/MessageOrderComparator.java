/*
 * Orders chat messages by the wrapped time comparator and breaks ties by message id.
 */
package app.chat.connection;

import io.agora.chat.ChatMessage;

import java.util.Comparator;

/* 消息比较器：时间相同时按 id 升序排列，使排序稳定可重复 */
public final class MessageOrderComparator<T> implements Comparator {
    public final Comparator timeComparator;

    public MessageOrderComparator(MessageTimeComparator timeComparator) {
        this.timeComparator = timeComparator;
    }

    @Override
    public final int compare(Object message, Object other) {
        int result = timeComparator.compare(message, other);
        // A null id is replaced by the empty string, which sorts before any non-empty id. Example:
        // with equal times, ids null and "a" put the null-id message first.
        return result != 0 ? result : kotlin.comparisons.ComparisonsKt.compareValues(((ChatMessage) message).getMsgId() != null ? ((ChatMessage) message).getMsgId() : "", ((ChatMessage) other).getMsgId() != null ? ((ChatMessage) other).getMsgId() : "");
    }
}
