/*
 * Immutable value type for a room's chat status, with field-wise equals, hashCode and toString,
 * plus a nested factory that builds it from a JSON object. The factory reads mode, resource
 * status, send permission and reason from the top level. It takes generation, cursor and poll
 * delay from an optional preset_feed object. Defaults are filled in so the generation and cursor
 * handed to the constructor are never null.
 */
package container;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class RoomChatState {
    public final boolean canSend;
    public final String cursor;
    public final String generation;
    public final String mode;
    /**
     * Delay in milliseconds before the next poll; the factory uses 2000 when preset_feed or its
     * poll_after_ms key is missing.
     */
    public final long pollAfterMs;
    public final String reason;
    public final String resourceStatus;

    public RoomChatState(String mode, String resourceStatus, boolean canSend, String reason, String generation, String cursor, long pollAfterMs) {
        // Only generation and cursor are null-checked here.
        Intrinsics.checkNotNullParameter(generation, "generation");
        Intrinsics.checkNotNullParameter(cursor, "cursor");
        this.mode = mode;
        this.resourceStatus = resourceStatus;
        this.canSend = canSend;
        this.reason = reason;
        this.generation = generation;
        this.cursor = cursor;
        this.pollAfterMs = pollAfterMs;
    }

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RoomChatState)) {
            return false;
        }
        RoomChatState roomChatState = (RoomChatState) other;
        return Intrinsics.areEqual(this.mode, roomChatState.mode) && Intrinsics.areEqual(this.resourceStatus, roomChatState.resourceStatus) && this.canSend == roomChatState.canSend && Intrinsics.areEqual(this.reason, roomChatState.reason) && Intrinsics.areEqual(this.generation, roomChatState.generation) && Intrinsics.areEqual(this.cursor, roomChatState.cursor) && this.pollAfterMs == roomChatState.pollAfterMs;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        int hash = this.mode.hashCode() * 31;
        // Booleans hash to 1231 or 1237, the same values as Boolean.hashCode.
        hash = ((this.resourceStatus.hashCode() + hash) * 31 + (this.canSend ? 1231 : 1237)) * 31;
        hash = (this.reason.hashCode() + hash) * 31;
        hash = (this.generation.hashCode() + hash) * 31;
        hash = (this.cursor.hashCode() + hash) * 31;
        long pollAfter = this.pollAfterMs;
        // Folds the long into an int as Long.hashCode does; for example, pollAfterMs 2000
        // contributes 2000 because its high 32 bits are zero.
        return hash + ((int) (pollAfter ^ (pollAfter >>> 32)));
    }

    @Override // java.lang.Object
    public final String toString() {
        return "RoomChatState(mode=" + this.mode + ", resourceStatus=" + this.resourceStatus + ", canSend=" + this.canSend + ", reason=" + this.reason + ", generation=" + this.generation + ", cursor=" + this.cursor + ", pollAfterMs=" + this.pollAfterMs + ')';
    }

    public static final class RoomChatStateFactory {
        public static RoomChatState parse(JSONObject json) {
            // A null input yields null, and SyncChatSessionCoroutine then leaves the session
            // unchanged.
            if (json == null) {
                return null;
            }
            JSONObject presetFeed = json.optJSONObject("preset_feed");
            String rawMode = json.optString("mode");
            // Any mode other than exactly "live", including a missing one, becomes "preset"; for
            // example, "LIVE" maps to preset because the comparison is case-sensitive.
            String liveMode = Intrinsics.areEqual(rawMode, "live") ? rawMode : null;
            String resourceStatus = json.optString("resource_status", "unknown");
            Intrinsics.checkNotNullExpressionValue(resourceStatus, "optString(...)");
            // When can_send is absent it defaults to whether mode is "live".
            boolean canSend = json.optBoolean("can_send", Intrinsics.areEqual(json.optString("mode"), "live"));
            String reason = json.optString("reason");
            Intrinsics.checkNotNullExpressionValue(reason, "optString(...)");
            String cursor = "";
            String mode = liveMode == null ? "preset" : liveMode;
            // Without preset_feed, generation and cursor become empty strings; with it, optString
            // already gives an empty string for a missing key, so the null checks only cover the
            // absent object.
            String generation = presetFeed != null ? presetFeed.optString("generation") : null;
            if (generation == null) {
                generation = "";
            }
            String rawCursor = presetFeed != null ? presetFeed.optString("cursor") : null;
            if (rawCursor != null) {
                cursor = rawCursor;
            }
            return new RoomChatState(mode, resourceStatus, canSend, reason, generation, cursor, presetFeed != null ? presetFeed.optLong("poll_after_ms", 2000L) : 2000L);
        }
    }
}
