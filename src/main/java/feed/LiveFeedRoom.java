/*
 * Immutable value type for one live-feed room: identity, title, cover, host, RTC
 * channel/token/uid, counters and status codes. The constructor rejects null for each String
 * field. equals and hashCode cover all fifteen fields, so two rooms with the same roomId but a
 * different heat are unequal. That is why FindOrLoadRoomCoroutine matches on roomId directly.
 * hasRtcCredentials decides whether a room can be joined over RTC, and withLiveEnded produces a
 * copy that fails that check.
 */
package feed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import util.HashUtils;

public final class LiveFeedRoom {
    public final String coverUrl;
    public final long heat;
    public final boolean isLive;
    public final String liveKind;
    public final String roomId;
    public final long onlineCount;
    public final int showStatus;
    public final String title;
    public final int ticketShowStatus;
    public final String hostName;
    public final String hostAvatar;
    public final int hostUid;
    /**
     * rtcChannel and rtcToken must both be non-blank, together with isLive, for hasRtcCredentials
     * to pass.
     */
    public final String rtcChannel;
    /**
     * rtcToken takes part in equals and hashCode, and it appears in toString output.
     */
    public final String rtcToken;
    public final int rtcUid;

    /**
     * Parameter order differs from field order: roomId comes first, isLive sits between
     * onlineCount and ticketShowStatus, and showStatus comes last.
     */
    public LiveFeedRoom(String roomId, String title, String coverUrl, String hostName, String hostAvatar, int hostUid, String rtcChannel, String rtcToken, int rtcUid, long heat, long onlineCount, boolean isLive, int ticketShowStatus, String liveKind, int showStatus) {
        // Each check throws on a null String. Empty or blank strings are accepted.
        Intrinsics.checkNotNullParameter(roomId, "roomId");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(coverUrl, "coverUrl");
        Intrinsics.checkNotNullParameter(hostName, "hostName");
        Intrinsics.checkNotNullParameter(hostAvatar, "hostAvatar");
        Intrinsics.checkNotNullParameter(rtcChannel, "rtcChannel");
        Intrinsics.checkNotNullParameter(rtcToken, "rtcToken");
        Intrinsics.checkNotNullParameter(liveKind, "liveKind");
        this.roomId = roomId;
        this.title = title;
        this.coverUrl = coverUrl;
        this.hostName = hostName;
        this.hostAvatar = hostAvatar;
        this.hostUid = hostUid;
        this.rtcChannel = rtcChannel;
        this.rtcToken = rtcToken;
        this.rtcUid = rtcUid;
        this.heat = heat;
        this.onlineCount = onlineCount;
        this.isLive = isLive;
        this.ticketShowStatus = ticketShowStatus;
        this.liveKind = liveKind;
        this.showStatus = showStatus;
    }

    // Copy of the room with isLive cleared.
    public static LiveFeedRoom withLiveEnded(LiveFeedRoom liveFeedRoom) {
        // Each field is read from the source one at a time. The null checks re-validate values the
        // constructor already required to be non-null.
        int hostUid = liveFeedRoom.hostUid;
        int rtcUid = liveFeedRoom.rtcUid;
        long heat = liveFeedRoom.heat;
        long onlineCount = liveFeedRoom.onlineCount;
        int ticketShowStatus = liveFeedRoom.ticketShowStatus;
        int showStatus = liveFeedRoom.showStatus;
        String roomId = liveFeedRoom.roomId;
        Intrinsics.checkNotNullParameter(roomId, "roomId");
        String title = liveFeedRoom.title;
        Intrinsics.checkNotNullParameter(title, "title");
        String coverUrl = liveFeedRoom.coverUrl;
        Intrinsics.checkNotNullParameter(coverUrl, "coverUrl");
        String hostName = liveFeedRoom.hostName;
        Intrinsics.checkNotNullParameter(hostName, "hostName");
        String hostAvatar = liveFeedRoom.hostAvatar;
        Intrinsics.checkNotNullParameter(hostAvatar, "hostAvatar");
        String rtcChannel = liveFeedRoom.rtcChannel;
        Intrinsics.checkNotNullParameter(rtcChannel, "rtcChannel");
        String rtcToken = liveFeedRoom.rtcToken;
        Intrinsics.checkNotNullParameter(rtcToken, "rtcToken");
        String liveKind = liveFeedRoom.liveKind;
        Intrinsics.checkNotNullParameter(liveKind, "liveKind");
        // Every other field, including rtcChannel and rtcToken, is carried over. The copy
        // therefore fails hasRtcCredentials through isLive alone.
        return new LiveFeedRoom(roomId, title, coverUrl, hostName, hostAvatar, hostUid, rtcChannel, rtcToken, rtcUid, heat, onlineCount, false, ticketShowStatus, liveKind, showStatus);
    }

    /**
     * Compares every field and stops at the first difference. Strings are compared by value
     * through Intrinsics.areEqual, and numbers and booleans with !=.
     */
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LiveFeedRoom)) {
            return false;
        }
        LiveFeedRoom liveFeedRoom = (LiveFeedRoom) other;
        if (!Intrinsics.areEqual(this.roomId, liveFeedRoom.roomId) || !Intrinsics.areEqual(this.title, liveFeedRoom.title) || !Intrinsics.areEqual(this.coverUrl, liveFeedRoom.coverUrl) || !Intrinsics.areEqual(this.hostName, liveFeedRoom.hostName) || !Intrinsics.areEqual(this.hostAvatar, liveFeedRoom.hostAvatar) || this.hostUid != liveFeedRoom.hostUid || !Intrinsics.areEqual(this.rtcChannel, liveFeedRoom.rtcChannel) || !Intrinsics.areEqual(this.rtcToken, liveFeedRoom.rtcToken) || this.rtcUid != liveFeedRoom.rtcUid || this.heat != liveFeedRoom.heat || this.onlineCount != liveFeedRoom.onlineCount || this.isLive != liveFeedRoom.isLive || this.ticketShowStatus != liveFeedRoom.ticketShowStatus || !Intrinsics.areEqual(this.liveKind, liveFeedRoom.liveKind) || this.showStatus != liveFeedRoom.showStatus) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Folds the fields in constructor order, multiplying the running value by 31 at each step.
        // Strings go through HashUtils.combineHash, and ints are added directly, so reordering
        // fields changes every hash.
        int hash = (HashUtils.combineHash(this.rtcToken, HashUtils.combineHash(this.rtcChannel, (HashUtils.combineHash(this.hostAvatar, HashUtils.combineHash(this.hostName, HashUtils.combineHash(this.coverUrl, HashUtils.combineHash(this.title, this.roomId.hashCode() * 31, 31), 31), 31), 31) + this.hostUid) * 31, 31), 31) + this.rtcUid) * 31;
        long heatValue = this.heat;
        // A long becomes an int by xoring its high and low halves. For example, heat = 2^32 + 1
        // gives 1 ^ 1 = 0.
        int hashWithHeat = (hash + ((int) (heatValue ^ (heatValue >>> 32)))) * 31;
        long onlineCountValue = this.onlineCount;
        // isLive contributes 1231 when true and 1237 when false, the same values Boolean.hashCode
        // uses.
        return HashUtils.combineHash(this.liveKind, (((((hashWithHeat + ((int) (onlineCountValue ^ (onlineCountValue >>> 32)))) * 31) + (this.isLive ? 1231 : 1237)) * 31) + this.ticketShowStatus) * 31, 31) + this.showStatus;
    }

    /**
     * True only when the room is live and both channel and token contain a non-whitespace
     * character. For example, isLive true with rtcToken " " gives false, because isBlank treats
     * whitespace-only text as blank.
     */
    public final boolean hasRtcCredentials() {
        boolean joinable;
        if (this.isLive && !StringsKt.isBlank(this.rtcChannel) && !StringsKt.isBlank(this.rtcToken)) {
            joinable = true;
        } else {
            joinable = false;
        }
        return joinable;
    }

    /**
     * Prints every field in constructor order as "LiveFeedRoom(name=value, ...)" ending with ')'.
     */
    public final String toString() {
        StringBuilder builder = new StringBuilder("LiveFeedRoom(roomId=");
        builder.append(this.roomId);
        builder.append(", title=");
        builder.append(this.title);
        builder.append(", coverUrl=");
        builder.append(this.coverUrl);
        builder.append(", hostName=");
        builder.append(this.hostName);
        builder.append(", hostAvatar=");
        builder.append(this.hostAvatar);
        builder.append(", hostUid=");
        builder.append(this.hostUid);
        builder.append(", rtcChannel=");
        builder.append(this.rtcChannel);
        builder.append(", rtcToken=");
        builder.append(this.rtcToken);
        builder.append(", rtcUid=");
        builder.append(this.rtcUid);
        builder.append(", heat=");
        builder.append(this.heat);
        builder.append(", onlineCount=");
        builder.append(this.onlineCount);
        builder.append(", isLive=");
        builder.append(this.isLive);
        builder.append(", ticketShowStatus=");
        builder.append(this.ticketShowStatus);
        builder.append(", liveKind=");
        builder.append(this.liveKind);
        builder.append(", showStatus=");
        return builder.append(this.showStatus).append(')').toString();
    }
}
