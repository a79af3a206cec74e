/*
 * Immutable snapshot of one RTC callback session: its generation, room, channel, expected host uid
 * and two default-join generations. It is used to decide whether an incoming callback still
 * belongs to the current session. Equality and hashing cover all six fields, so sessions behave as
 * value keys.
 */
package app.rtc;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class RtcCallbackSession {

    public final int generation;
    public final String roomId;
    public final String channel;
    public final int expectedHostUid;
    public final int activeDefaultGeneration;
    public final int awaitingDefaultJoinGeneration;

    public RtcCallbackSession(int generation, String roomId, String channel, int expectedHostUid, int activeDefaultGeneration, int awaitingDefaultJoinGeneration) {
        this.generation = generation;
        this.roomId = roomId;
        this.channel = channel;
        this.expectedHostUid = expectedHostUid;
        this.activeDefaultGeneration = activeDefaultGeneration;
        this.awaitingDefaultJoinGeneration = awaitingDefaultJoinGeneration;
    }

    /**
     * An expected uid of zero or less accepts any uid. For example, expected 0 accepts 7, expected
     * 7 accepts 7, and expected 7 rejects 8.
     */
    public final boolean matchesHostUid(int uid) {
        int target = expectedHostUid;
        if (target > 0 && uid != target) {
            return false;
        }
        return true;
    }

    public final boolean matches(String roomId,
                                 int generation,
                                 int uid,
                                 String joinedChannel,
                                 int callbackUid) {
        // The checks run in order: generation, then room, then channel, then uid, then callback
        // uid. The first one that fails returns false.
        if (this.generation != generation) {
            return false;
        }
        String currentRoom = this.roomId;
        // A null or blank session room never matches, even when the given room is equally blank.
        if (currentRoom == null || StringsKt.isBlank(currentRoom)
                || !Intrinsics.areEqual(this.roomId, roomId)) {
            return false;
        }
        String currentChannel = this.channel;
        if (currentChannel == null || StringsKt.isBlank(currentChannel)
                || !Intrinsics.areEqual(this.channel, joinedChannel)) {
            return false;
        }
        // This is an exact equality, so with expectedHostUid 0 only a uid of 0 passes.
        if (this.expectedHostUid != uid) {
            return false;
        }
        // A callback uid of zero or less skips the check. With expected 7, a callback uid of 8
        // fails, while 7 or 0 passes.
        if (callbackUid > 0 && !matchesHostUid(callbackUid)) {
            return false;
        }
        return true;
    }

    /**
     * All six fields take part, including the two default generations that matches ignores.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof RtcCallbackSession)) return false;
        RtcCallbackSession o = (RtcCallbackSession) other;
        if (generation != o.generation) return false;
        if (!Intrinsics.areEqual(roomId, o.roomId)) return false;
        if (!Intrinsics.areEqual(channel, o.channel)) return false;
        if (expectedHostUid != o.expectedHostUid) return false;
        if (activeDefaultGeneration != o.activeDefaultGeneration) return false;
        if (awaitingDefaultJoinGeneration != o.awaitingDefaultJoinGeneration) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the fields in declaration order as h*31+next. Null strings contribute 0, and
        // overflow wraps as usual for int.
        int h = Integer.hashCode(generation);
        h = h * 31;
        h += (roomId == null ? 0 : roomId.hashCode());
        h = h * 31;
        h += (channel == null ? 0 : channel.hashCode());
        h = h * 31;
        h += expectedHostUid;
        h = h * 31;
        h += activeDefaultGeneration;
        h = h * 31;
        h += awaitingDefaultJoinGeneration;
        return h;
    }

    @Override
    public final String toString() {
        return "RtcCallbackSession(generation=" + generation
                + ", roomId=" + roomId
                + ", channel=" + channel
                + ", expectedHostUid=" + expectedHostUid
                + ", activeDefaultGeneration=" + activeDefaultGeneration
                + ", awaitingDefaultJoinGeneration=" + awaitingDefaultJoinGeneration + ')';
    }
}
