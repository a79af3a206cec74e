package feed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import util.HashUtils;

/**
 * An immutable room entry. Equality and hashing cover all fifteen fields, so two entries with the
 * same roomId but different counters are not equal.
 */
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
    public final String rtcChannel;
    public final String rtcToken;
    public final int rtcUid;

    /**
     * Null is rejected for every string field. Numeric fields and showStatus are stored without
     * range checks.
     */
    public LiveFeedRoom(String roomId, String title, String coverUrl, String hostName, String hostAvatar, int hostUid, String rtcChannel, String rtcToken, int rtcUid, long heat, long onlineCount, boolean isLive, int ticketShowStatus, String liveKind, int showStatus) {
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
        int i = liveFeedRoom.hostUid;
        int i2 = liveFeedRoom.rtcUid;
        long j = liveFeedRoom.heat;
        long j2 = liveFeedRoom.onlineCount;
        int i3 = liveFeedRoom.ticketShowStatus;
        int i4 = liveFeedRoom.showStatus;
        String str = liveFeedRoom.roomId;
        Intrinsics.checkNotNullParameter(str, "roomId");
        String str2 = liveFeedRoom.title;
        Intrinsics.checkNotNullParameter(str2, "title");
        String str3 = liveFeedRoom.coverUrl;
        Intrinsics.checkNotNullParameter(str3, "coverUrl");
        String str4 = liveFeedRoom.hostName;
        Intrinsics.checkNotNullParameter(str4, "hostName");
        String str5 = liveFeedRoom.hostAvatar;
        Intrinsics.checkNotNullParameter(str5, "hostAvatar");
        String str6 = liveFeedRoom.rtcChannel;
        Intrinsics.checkNotNullParameter(str6, "rtcChannel");
        String str7 = liveFeedRoom.rtcToken;
        Intrinsics.checkNotNullParameter(str7, "rtcToken");
        String str8 = liveFeedRoom.liveKind;
        Intrinsics.checkNotNullParameter(str8, "liveKind");
        // Every other field, including rtcChannel and rtcToken, is carried over. The copy
        // therefore fails hasRtcCredentials through isLive alone.
        return new LiveFeedRoom(str, str2, str3, str4, str5, i, str6, str7, i2, j, j2, false, i3, str8, i4);
    }

    /**
     * Compares every field, not only roomId. Code that looks up a room by id compares roomId
     * directly instead.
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
        // Field order here matches equals. A field added to one must be added to the other, or
        // equal rooms could hash differently.
        int i = (HashUtils.combineHash(this.rtcToken, HashUtils.combineHash(this.rtcChannel, (HashUtils.combineHash(this.hostAvatar, HashUtils.combineHash(this.hostName, HashUtils.combineHash(this.coverUrl, HashUtils.combineHash(this.title, this.roomId.hashCode() * 31, 31), 31), 31), 31) + this.hostUid) * 31, 31), 31) + this.rtcUid) * 31;
        long j = this.heat;
        // A long is folded as its high word XOR its low word. For example, heat 2^32+5 folds to 1
        // XOR 5 = 4.
        int i2 = (i + ((int) (j ^ (j >>> 32)))) * 31;
        long j2 = this.onlineCount;
        // A boolean contributes 1231 or 1237, the same values Boolean.hashCode uses.
        return HashUtils.combineHash(this.liveKind, (((((i2 + ((int) (j2 ^ (j2 >>> 32)))) * 31) + (this.isLive ? 1231 : 1237)) * 31) + this.ticketShowStatus) * 31, 31) + this.showStatus;
    }

    public final boolean hasRtcCredentials() {
        boolean z;
        // Joinable only while live and with a non-blank channel and token. A string of only
        // whitespace counts as blank.
        if (this.isLive && !StringsKt.isBlank(this.rtcChannel) && !StringsKt.isBlank(this.rtcToken)) {
            z = true;
        } else {
            z = false;
        }
        return z;
    }

    public final String toString() {
        StringBuilder sbS = new StringBuilder("LiveFeedRoom(roomId=");
        sbS.append(this.roomId);
        sbS.append(", title=");
        sbS.append(this.title);
        sbS.append(", coverUrl=");
        sbS.append(this.coverUrl);
        sbS.append(", hostName=");
        sbS.append(this.hostName);
        sbS.append(", hostAvatar=");
        sbS.append(this.hostAvatar);
        sbS.append(", hostUid=");
        sbS.append(this.hostUid);
        sbS.append(", rtcChannel=");
        sbS.append(this.rtcChannel);
        sbS.append(", rtcToken=");
        sbS.append(this.rtcToken);
        sbS.append(", rtcUid=");
        sbS.append(this.rtcUid);
        sbS.append(", heat=");
        sbS.append(this.heat);
        sbS.append(", onlineCount=");
        sbS.append(this.onlineCount);
        sbS.append(", isLive=");
        sbS.append(this.isLive);
        sbS.append(", ticketShowStatus=");
        sbS.append(this.ticketShowStatus);
        sbS.append(", liveKind=");
        sbS.append(this.liveKind);
        sbS.append(", showStatus=");
        return sbS.append(this.showStatus).append(')').toString();
    }
}
