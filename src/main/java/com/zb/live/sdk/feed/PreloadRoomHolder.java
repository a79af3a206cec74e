/*
 * Holds the LivePlayer given at construction. It defines PreloadResult, an immutable value
 * describing a preload outcome: the preloaded room, the primary room, whether the preload was
 * promoted, and whether the primary is ready. Equality, hashing and text output are written by
 * hand over all four fields.
 */
package com.zb.live.sdk.feed;

import kotlin.jvm.internal.Intrinsics;

import live.player.LivePlayer;


public final class PreloadRoomHolder {
    public final LivePlayer pool;

    public PreloadRoomHolder(LivePlayer player) {
        this.pool = player;
    }

    public static final class PreloadResult {
        public final String roomId;
        public final boolean promoted;
        public final boolean primaryReady;
        public final String primaryRoomId;

        /**
         * The parameter order differs from the field order, so callers must pass primaryRoomId
         * second and the two booleans last.
         */
        public PreloadResult(String roomId, String primaryRoomId, boolean promoted, boolean primaryReady) {
            this.roomId = roomId;
            this.promoted = promoted;
            this.primaryReady = primaryReady;
            this.primaryRoomId = primaryRoomId;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof PreloadResult)) return false;
            PreloadResult rhs = (PreloadResult) obj;
            // Intrinsics.areEqual compares the two ids by equals and treats two nulls as equal.
            if (!Intrinsics.areEqual(this.roomId, rhs.roomId)) return false;
            if (this.promoted != rhs.promoted) return false;
            if (this.primaryReady != rhs.primaryReady) return false;
            if (!Intrinsics.areEqual(this.primaryRoomId, rhs.primaryRoomId)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            // 1231 and 1237 are the values Boolean.hashCode returns for true and false, combined
            // with the usual multiplier of 31.
            return ((((this.roomId.hashCode() * 31 + (this.promoted ? 1231 : 1237)) * 31) + (this.primaryReady ? 1231 : 1237)) * 31) + this.primaryRoomId.hashCode();
        }

        @Override
        public String toString() {
            return "Result(roomId=" + this.roomId + ", promoted=" + this.promoted + ", primaryReady=" + this.primaryReady + ", primaryRoomId=" + this.primaryRoomId + ")";
        }
    }
}
