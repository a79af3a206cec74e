/*
 * Immutable value for one page of recommended rooms: the room list, a pool token, the page number
 * and whether more pages follow. Equality compares all four fields, and hashCode mixes the same
 * four, so equal pages hash alike.
 */
package feed;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import util.HashUtils;

public final class RecommendPage {
    public final List<LiveFeedRoom> rooms;
    public final String poolToken;
    public final int page;
    public final boolean hasMore;

    public RecommendPage(List<LiveFeedRoom> rooms, String poolToken, int page, boolean hasMore) {
        this.rooms = rooms;
        this.poolToken = poolToken;
        this.page = page;
        this.hasMore = hasMore;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RecommendPage)) {
            return false;
        }
        RecommendPage recommendPage = (RecommendPage) other;
        // areEqual is null-safe, so two pages with null tokens compare equal.
        return Intrinsics.areEqual(this.rooms, recommendPage.rooms) && Intrinsics.areEqual(this.poolToken, recommendPage.poolToken) && this.page == recommendPage.page && this.hasMore == recommendPage.hasMore;
    }

    @Override
    public final int hashCode() {
        int roomsHash = this.rooms.hashCode() * 31;
        // poolToken is folded in by HashUtils.combineHash together with the scaled rooms hash;
        // hasMore contributes 1231 or 1237, the same values Boolean.hashCode uses.
        return (HashUtils.combineHash(this.poolToken, roomsHash, 31) + this.page) * 31 + (this.hasMore ? 1231 : 1237);
    }

    @Override
    public final String toString() {
        return "RecommendPage(rooms=" + this.rooms + ", poolToken=" + this.poolToken + ", page=" + this.page + ", hasMore=" + this.hasMore + ")";
    }
}
