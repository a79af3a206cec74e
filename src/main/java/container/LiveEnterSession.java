/*
 * Holds the data for one entered live room as an immutable value: room and session ids, RTC
 * channel, token and uids, IM channel credentials and expiry, chat state, token expiry, online
 * count, playback session id and access state. copy builds a new session by taking each field
 * either from a source session or from its arguments, steered by a bit mask. toMap flattens the
 * session, its chat state and its LiveAccessState with offer into nested maps with fixed keys.
 * equals, hashCode and toString visit the seventeen fields in constructor order.
 */
package container;


import kotlin.collections.MapsKt;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import util.HashUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LiveEnterSession {
    public final RoomChatState chat;
    public final String roomId;
    public final long sessionId;
    public final String rtcChannel;
    public final String rtcToken;
    public final int rtcUid;
    public final int hostUid;
    public final String imChannel;
    public final String imAppKey;
    public final String imUserId;
    public final String imToken;
    public final long imExpireAt;
    public final long tokenExpireAt;
    public final int onlineCount;
    public final long playbackSessionId;
    public final LiveAccessState liveAccess;
    public final boolean liveAccessResolved;

    /**
     * Only roomId is null-checked; other references may be null here, though toMap and hashCode
     * dereference liveAccess and so need it non-null.
     */
    public LiveEnterSession(String roomId, long sessionId, String rtcChannel, String rtcToken, int rtcUid, int hostUid, String imChannel, String imAppKey, String imUserId, String imToken, long imExpireAt, RoomChatState chat, long tokenExpireAt, int onlineCount, long playbackSessionId, LiveAccessState liveAccess, boolean liveAccessResolved) {
        Intrinsics.checkNotNullParameter(roomId, "roomId");
        this.roomId = roomId;
        this.sessionId = sessionId;
        this.rtcChannel = rtcChannel;
        this.rtcToken = rtcToken;
        this.rtcUid = rtcUid;
        this.hostUid = hostUid;
        this.imChannel = imChannel;
        this.imAppKey = imAppKey;
        this.imUserId = imUserId;
        this.imToken = imToken;
        this.imExpireAt = imExpireAt;
        this.chat = chat;
        this.tokenExpireAt = tokenExpireAt;
        this.onlineCount = onlineCount;
        this.playbackSessionId = playbackSessionId;
        this.liveAccess = liveAccess;
        this.liveAccessResolved = liveAccessResolved;
    }

    // A set bit in the mask takes the field from the source session; a clear bit takes the argument or an empty default.
    public static LiveEnterSession copy(LiveEnterSession source, long sessionId, String imChannel, String imAppKey, String imUserId, String imToken, long imExpireAt, RoomChatState chat, long playbackSessionId, int mask) {
        // The mask has one bit per field in constructor order: 1 roomId, 2 sessionId, 4
        // rtcChannel, 8 rtcToken, 16 rtcUid, 32 hostUid, 64 to 1024 the five IM fields, 2048 chat,
        // 4096 tokenExpireAt, 8192 onlineCount, 16384 playbackSessionId, 32768 liveAccess, 65536
        // liveAccessResolved.
        String newRoomId;
        String newRtcChannel;
        String newRtcToken;
        String newImChannel;
        String newImAppKey;
        String newImUserId;
        long newImExpireAt;
        String newImToken = null;
        // roomId, rtcChannel, rtcToken and liveAccess have no argument to fall back on, so a clear
        // bit 1, 4, 8 or 32768 leaves null and the non-null checks below throw.
        if ((mask & 1) != 0) {
            newRoomId = source.roomId;
        } else {
            newRoomId = null;
        }
        // With bit 2 clear the sessionId argument is kept; with it set the argument is overwritten
        // by the source's value.
        if ((mask & 2) != 0) {
            sessionId = source.sessionId;
        }
        long newSessionId = sessionId;
        if ((mask & 4) != 0) {
            newRtcChannel = source.rtcChannel;
        } else {
            newRtcChannel = null;
        }
        if ((mask & 8) != 0) {
            newRtcToken = source.rtcToken;
        } else {
            newRtcToken = null;
        }
        // rtcUid, hostUid, tokenExpireAt and onlineCount fall back to 0, and liveAccessResolved to
        // false, when their bit is clear.
        int newHostUid = 0;
        int newRtcUid = (mask & 16) != 0 ? source.rtcUid : 0;
        if ((mask & 32) != 0) {
            newHostUid = source.hostUid;
        }
        // The IM fields (bits 64 to 1024), chat (2048) and playbackSessionId (16384) fall back to
        // the matching argument, so replacement values are passed through these parameters.
        if ((mask & 64) != 0) {
            newImChannel = source.imChannel;
        } else {
            newImChannel = imChannel;
        }
        if ((mask & 128) != 0) {
            newImAppKey = source.imAppKey;
        } else {
            newImAppKey = imAppKey;
        }
        if ((mask & 256) != 0) {
            newImUserId = source.imUserId;
        } else {
            newImUserId = imUserId;
        }
        if ((mask & 512) != 0) {
            newImToken = source.imToken;
        } else {
            newImToken = imToken;
        }
        if ((mask & 1024) != 0) {
            newImExpireAt = source.imExpireAt;
        } else {
            newImExpireAt = imExpireAt;
        }
        RoomChatState newChat = (mask & 2048) != 0 ? source.chat : chat;
        long newTokenExpireAt = (mask & 4096) != 0 ? source.tokenExpireAt : 0;
        int newOnlineCount = (mask & 8192) != 0 ? source.onlineCount : 0;
        long newPlaybackSessionId = (16384 & mask) != 0 ? source.playbackSessionId : playbackSessionId;
        LiveAccessState newLiveAccess = null;
        if ((mask & 32768) != 0) {
            newLiveAccess = source.liveAccess;
        }
        boolean newLiveAccessResolved = (mask & 65536) != 0 ? source.liveAccessResolved : false;
        // Every field is chosen before these eight checks run, so a null IM argument with its bit
        // clear also fails here; chat is the one reference that may stay null.
        Intrinsics.checkNotNullParameter(newRoomId, "roomId");
        Intrinsics.checkNotNullParameter(newRtcChannel, "rtcChannel");
        Intrinsics.checkNotNullParameter(newRtcToken, "rtcToken");
        Intrinsics.checkNotNullParameter(newImChannel, "imChannel");
        Intrinsics.checkNotNullParameter(newImAppKey, "imAppKey");
        Intrinsics.checkNotNullParameter(newImUserId, "imUserId");
        Intrinsics.checkNotNullParameter(newImToken, "imToken");
        Intrinsics.checkNotNullParameter(newLiveAccess, "liveAccess");
        // Example: mask 63551 sets every bit from 1 to 32768 except 64 to 1024. The result keeps
        // the source's room and session ids, RTC fields, chat, counters, playback id and access
        // state, and takes all five IM values from the arguments. It also resets
        // liveAccessResolved to false, because bit 65536 is clear.
        LiveEnterSession copy = new LiveEnterSession(newRoomId, newSessionId, newRtcChannel, newRtcToken, newRtcUid, newHostUid, newImChannel, newImAppKey, newImUserId, newImToken, newImExpireAt, newChat, newTokenExpireAt, newOnlineCount, newPlaybackSessionId, newLiveAccess, newLiveAccessResolved);
        return copy;
    }

    /**
     * Builds a 17-entry map keyed by field name, except rtcUid, which is written as "uid"; numbers
     * are boxed, and Kotlin's mapOf keeps insertion order.
     */
    public final Map<String, Object> toMap() {
        Pair[] pairs = new Pair[17];
        pairs[0] = new Pair<>("roomId", this.roomId);
        pairs[1] = new Pair<>("sessionId", Long.valueOf(this.sessionId));
        pairs[2] = new Pair<>("rtcChannel", this.rtcChannel);
        pairs[3] = new Pair<>("rtcToken", this.rtcToken);
        pairs[4] = new Pair<>("uid", Integer.valueOf(this.rtcUid));
        pairs[5] = new Pair<>("hostUid", Integer.valueOf(this.hostUid));
        pairs[6] = new Pair<>("imChannel", this.imChannel);
        pairs[7] = new Pair<>("imAppKey", this.imAppKey);
        pairs[8] = new Pair<>("imUserId", this.imUserId);
        pairs[9] = new Pair<>("imToken", this.imToken);
        pairs[10] = new Pair<>("imExpireAt", Long.valueOf(this.imExpireAt));
        // chat becomes a nested map with snake_case keys mode, resource_status, can_send and
        // reason, or a null value under "chat" when there is no chat state.
        RoomChatState roomChatState = this.chat;
        LinkedHashMap chatMap;
        if (roomChatState != null) {
            Pair[] chatPairs = new Pair[4];
            String mode = roomChatState.mode;
            chatPairs[0] = new Pair<>("mode", mode);
            chatPairs[1] = new Pair<>("resource_status", roomChatState.resourceStatus);
            chatPairs[2] = new Pair<>("can_send", roomChatState.canSend);
            chatPairs[3] = new Pair<>("reason", roomChatState.reason);
            // A mutable LinkedHashMap sized for four entries keeps key order and allows the later
            // put of "preset_feed" as a fifth key.
            chatMap = new LinkedHashMap<>(MapsKt.mapCapacity(4));
            MapsKt.putAll(chatMap, chatPairs);
            // Preset chat also carries the feed position, but only when generation and cursor are both non-blank.
            if (Intrinsics.areEqual(mode, "preset")) {
                String generation = roomChatState.generation;
                if (!StringsKt.isBlank(generation)) {
                    String cursor = roomChatState.cursor;
                    if (!StringsKt.isBlank(cursor)) {
                        Pair[] feedPairs = new Pair[3];
                        feedPairs[0] = new Pair<>("generation", generation);
                        feedPairs[1] = new Pair<>("cursor", cursor);
                        // Example: mode "preset", generation "g1" and cursor "c9" add preset_feed
                        // holding generation, cursor and poll_after_ms; a cursor of only spaces
                        // adds nothing.
                        feedPairs[2] = new Pair<>("poll_after_ms", roomChatState.pollAfterMs);
                        chatMap.put("preset_feed", MapsKt.mapOf(feedPairs));
                    }
                }
            }
        } else {
            chatMap = null;
        }
        pairs[11] = new Pair<>("chat", chatMap);
        pairs[12] = new Pair<>("tokenExpireAt", Long.valueOf(this.tokenExpireAt));
        pairs[13] = new Pair<>("onlineCount", Integer.valueOf(this.onlineCount));
        pairs[14] = new Pair<>("playbackSessionId", Long.valueOf(this.playbackSessionId));
        // liveAccess is read without a null test, so toMap throws NullPointerException when it is
        // null; the constructor allows that, but copy does not.
        LiveAccessState liveAccessState = this.liveAccess;
        // The access map repeats LiveAccessState's twelve scalar fields under their field names,
        // then nests the offer as a four-entry map under "offer".
        Pair[] accessPairs = new Pair[13];
        accessPairs[0] = new Pair<>("accessMode", liveAccessState.accessMode);
        accessPairs[1] = new Pair<>("allowed", Boolean.valueOf(liveAccessState.allowed));
        accessPairs[2] = new Pair<>("finalAllowed", Boolean.valueOf(liveAccessState.finalAllowed));
        accessPairs[3] = new Pair<>("entitled", Boolean.valueOf(liveAccessState.entitled));
        accessPairs[4] = new Pair<>("permanent", Boolean.valueOf(liveAccessState.permanent));
        accessPairs[5] = new Pair<>("entitlementExpireAt", Long.valueOf(liveAccessState.entitlementExpireAt));
        accessPairs[6] = new Pair<>("ticketExempt", Boolean.valueOf(liveAccessState.ticketExempt));
        accessPairs[7] = new Pair<>("dailyFreeSec", Integer.valueOf(liveAccessState.dailyFreeSec));
        accessPairs[8] = new Pair<>("usedSec", Integer.valueOf(liveAccessState.usedSec));
        accessPairs[9] = new Pair<>("remainingSec", Integer.valueOf(liveAccessState.remainingSec));
        accessPairs[10] = new Pair<>("reason", liveAccessState.reason);
        accessPairs[11] = new Pair<>("nextAction", liveAccessState.nextAction);
        Pair[] offerPairs = new Pair[4];
        LiveAccessOffer liveAccessOffer = liveAccessState.offer;
        offerPairs[0] = new Pair<>("priceMinor", Long.valueOf(liveAccessOffer.priceMinor));
        offerPairs[1] = new Pair<>("currency", liveAccessOffer.currency);
        offerPairs[2] = new Pair<>("durationDays", Integer.valueOf(liveAccessOffer.durationDays));
        offerPairs[3] = new Pair<>("durationText", liveAccessOffer.durationText);
        accessPairs[12] = new Pair<>("offer", MapsKt.mapOf(offerPairs));
        pairs[15] = new Pair<>("liveAccess", MapsKt.mapOf(accessPairs));
        pairs[16] = new Pair<>("liveAccessResolved", Boolean.valueOf(this.liveAccessResolved));
        return MapsKt.mapOf(pairs);
    }

    /**
     * Returns false at the first differing field, checked in constructor order; strings and chat
     * go through Intrinsics.areEqual, so two nulls match.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LiveEnterSession)) {
            return false;
        }
        LiveEnterSession liveEnterSession = (LiveEnterSession) obj;
        if (!Intrinsics.areEqual(this.roomId, liveEnterSession.roomId)) {
            return false;
        }
        if (this.sessionId != liveEnterSession.sessionId) {
            return false;
        }
        if (!Intrinsics.areEqual(this.rtcChannel, liveEnterSession.rtcChannel)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.rtcToken, liveEnterSession.rtcToken)) {
            return false;
        }
        if (this.rtcUid != liveEnterSession.rtcUid) {
            return false;
        }
        if (this.hostUid != liveEnterSession.hostUid) {
            return false;
        }
        if (!Intrinsics.areEqual(this.imChannel, liveEnterSession.imChannel)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.imAppKey, liveEnterSession.imAppKey)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.imUserId, liveEnterSession.imUserId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.imToken, liveEnterSession.imToken)) {
            return false;
        }
        if (this.imExpireAt != liveEnterSession.imExpireAt) {
            return false;
        }
        if (!Intrinsics.areEqual(this.chat, liveEnterSession.chat)) {
            return false;
        }
        if (this.tokenExpireAt != liveEnterSession.tokenExpireAt) {
            return false;
        }
        if (this.onlineCount != liveEnterSession.onlineCount) {
            return false;
        }
        if (this.playbackSessionId != liveEnterSession.playbackSessionId) {
            return false;
        }
        if (!Intrinsics.areEqual(this.liveAccess, liveEnterSession.liveAccess)) {
            return false;
        }
        if (this.liveAccessResolved != liveEnterSession.liveAccessResolved) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Nested calls fold roomId, sessionId, the RTC fields and the IM strings innermost first,
        // with multiplier 31 at each step and longs folded as Long.hashCode does.
        int imPart = HashUtils.combineHash(this.imToken, HashUtils.combineHash(this.imUserId, HashUtils.combineHash(this.imAppKey, HashUtils.combineHash(this.imChannel, (((HashUtils.combineHash(this.rtcToken, HashUtils.combineHash(this.rtcChannel, (((int) (this.sessionId ^ (this.sessionId >>> 32))) + (this.roomId.hashCode() * 31)) * 31, 31), 31) + this.rtcUid) * 31) + this.hostUid) * 31, 31), 31), 31), 31);
        long imExpire = this.imExpireAt;
        int withImExpire = (imPart + ((int) (imExpire ^ (imExpire >>> 32)))) * 31;
        RoomChatState roomChatState = this.chat;
        // A null chat contributes 0; liveAccess has no such guard and must be non-null when
        // hashing.
        int chatHash = 0;
        if (roomChatState != null) {
            chatHash = roomChatState.hashCode();
        }
        int withChat = (withImExpire + chatHash) * 31;
        long tokenExpire = this.tokenExpireAt;
        int withOnlineCount = (((withChat + ((int) (tokenExpire ^ (tokenExpire >>> 32)))) * 31) + this.onlineCount) * 31;
        long playbackId = this.playbackSessionId;
        // liveAccessResolved is added last, as 1231 for true or 1237 for false.
        return ((this.liveAccess.hashCode() + ((withOnlineCount + ((int) (playbackId ^ (playbackId >>> 32)))) * 31)) * 31) + (this.liveAccessResolved ? 1231 : 1237);
    }

    /**
     * Prints every field in constructor order, token strings included.
     */
    @Override
    public final String toString() {
        return "LiveEnterSession(roomId=" + this.roomId + ", sessionId=" + this.sessionId + ", rtcChannel=" + this.rtcChannel + ", rtcToken=" + this.rtcToken + ", rtcUid=" + this.rtcUid + ", hostUid=" + this.hostUid + ", imChannel=" + this.imChannel + ", imAppKey=" + this.imAppKey + ", imUserId=" + this.imUserId + ", imToken=" + this.imToken + ", imExpireAt=" + this.imExpireAt + ", chat=" + this.chat + ", tokenExpireAt=" + this.tokenExpireAt + ", onlineCount=" + this.onlineCount + ", playbackSessionId=" + this.playbackSessionId + ", liveAccess=" + this.liveAccess + ", liveAccessResolved=" + this.liveAccessResolved + ")";
    }
}
