package container;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

/**
 * Chat settings parsed from a room payload. Value equality covers all seven fields.
 */
public final class RoomChatState {
    public final boolean canSend;
    public final String cursor;
    public final String generation;
    public final String mode;
    public final long pollAfterMs;
    public final String reason;
    public final String resourceStatus;

    public RoomChatState(String mode, String resourceStatus, boolean canSend, String reason, String generation, String cursor, long j) {
        // Only generation and cursor are checked for null here. hashCode also needs mode,
        // resourceStatus and reason to be non-null, which parse always supplies.
        Intrinsics.checkNotNullParameter(generation, "generation");
        Intrinsics.checkNotNullParameter(cursor, "cursor");
        this.mode = mode;
        this.resourceStatus = resourceStatus;
        this.canSend = canSend;
        this.reason = reason;
        this.generation = generation;
        this.cursor = cursor;
        this.pollAfterMs = j;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RoomChatState)) {
            return false;
        }
        RoomChatState roomChatState = (RoomChatState) obj;
        return Intrinsics.areEqual(this.mode, roomChatState.mode) && Intrinsics.areEqual(this.resourceStatus, roomChatState.resourceStatus) && this.canSend == roomChatState.canSend && Intrinsics.areEqual(this.reason, roomChatState.reason) && Intrinsics.areEqual(this.generation, roomChatState.generation) && Intrinsics.areEqual(this.cursor, roomChatState.cursor) && this.pollAfterMs == roomChatState.pollAfterMs;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        int c = this.mode.hashCode() * 31;
        // Booleans hash as 1231 for true and 1237 for false, matching Boolean.hashCode.
        c = ((this.resourceStatus.hashCode() + c) * 31 + (this.canSend ? 1231 : 1237)) * 31;
        c = (this.reason.hashCode() + c) * 31;
        c = (this.generation.hashCode() + c) * 31;
        c = (this.cursor.hashCode() + c) * 31;
        long j = this.pollAfterMs;
        // Folds the long into an int by xoring its halves. For example, 2000 stays 2000 because
        // its upper half is zero.
        return c + ((int) (j ^ (j >>> 32)));
    }

    @Override // java.lang.Object
    public final String toString() {
        return "RoomChatState(mode=" + this.mode + ", resourceStatus=" + this.resourceStatus + ", canSend=" + this.canSend + ", reason=" + this.reason + ", generation=" + this.generation + ", cursor=" + this.cursor + ", pollAfterMs=" + this.pollAfterMs + ')';
    }

    public static final class RoomChatStateFactory {
        public static RoomChatState parse(JSONObject jSONObject) {
            if (jSONObject == null) {
                return null;
            }
            JSONObject optJSONObject = jSONObject.optJSONObject("preset_feed");
            String optString = jSONObject.optString("mode");
            // Any mode other than "live", including a missing one, becomes "preset".
            String str = Intrinsics.areEqual(optString, "live") ? optString : null;
            String optString2 = jSONObject.optString("resource_status", "unknown");
            Intrinsics.checkNotNullExpressionValue(optString2, "optString(...)");
            // can_send defaults to true only in live mode.
            boolean optBoolean = jSONObject.optBoolean("can_send", Intrinsics.areEqual(jSONObject.optString("mode"), "live"));
            String optString3 = jSONObject.optString("reason");
            Intrinsics.checkNotNullExpressionValue(optString3, "optString(...)");
            String str2 = "";
            String str3 = str == null ? "preset" : str;
            String optString4 = optJSONObject != null ? optJSONObject.optString("generation") : null;
            if (optString4 == null) {
                optString4 = "";
            }
            String optString5 = optJSONObject != null ? optJSONObject.optString("cursor") : null;
            if (optString5 != null) {
                str2 = optString5;
            }
            // Without a preset_feed object, generation and cursor are empty and polling waits 2000
            // ms.
            return new RoomChatState(str3, optString2, optBoolean, optString3, optString4, str2, optJSONObject != null ? optJSONObject.optLong("poll_after_ms", 2000L) : 2000L);
        }
    }
}
