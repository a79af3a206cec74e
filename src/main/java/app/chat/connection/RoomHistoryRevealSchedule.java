/*
 * Holds a list of per-message delays in milliseconds plus one completion delay. equals, hashCode
 * and toString cover both fields, so two schedules with equal lists and equal completion delays
 * compare equal and hash alike.
 */
package app.chat.connection;

import java.util.List;

/* 逐条显示历史消息时的延迟安排 */
public final class RoomHistoryRevealSchedule {
    public final List<Long> messageDelaysMs;
    public final long completionDelayMs;

    public RoomHistoryRevealSchedule(List<Long> messageDelaysMs, long completionDelayMs) {
        this.messageDelaysMs = messageDelaysMs;
        this.completionDelayMs = completionDelayMs;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof RoomHistoryRevealSchedule)) {
            return false;
        } else if (!kotlin.jvm.internal.Intrinsics.areEqual(messageDelaysMs, ((RoomHistoryRevealSchedule)other).messageDelaysMs)) {
            return false;
        } else {
            return completionDelayMs == ((RoomHistoryRevealSchedule)other).completionDelayMs;
        }
    }

    @Override
    public final int hashCode() {
        // Example: completionDelayMs 300 with an empty list gives 300 + 1 * 31 = 331, since an
        // empty List hashes to 1.
        return (int)(completionDelayMs ^ completionDelayMs >>> 32) + messageDelaysMs.hashCode() * 31;
    }

    @Override
    public final String toString() {
        return new StringBuilder("RoomHistoryRevealSchedule(messageDelaysMs=").append(messageDelaysMs)
                .append(", completionDelayMs=").append(completionDelayMs).append(')').toString();
    }
}
