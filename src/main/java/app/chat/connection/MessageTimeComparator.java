/*
 * Compares two chat messages by getMsgTime in ascending order; MessageOrderComparator wraps it and
 * adds a message-id tie-break.
 */
package app.chat.connection;

import io.agora.chat.ChatMessage;

import java.util.Comparator;

/* 消息比较器：按消息时间升序排列 */
public final class MessageTimeComparator<T> implements Comparator {
    @Override
    public final int compare(Object message, Object other) {
        return kotlin.comparisons.ComparisonsKt.compareValues(((ChatMessage)message).getMsgTime(), ((ChatMessage)other).getMsgTime());
    }
}
