/*
 * Holds three booleans named chat, gift and share with value equality, shared NONE and ALL
 * instances, and a toMap that writes them under those same keys.
 */
package container;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import java.util.Map;

public final class LiveRoomCapabilities {
    /**
     * NONE and ALL are built once when the class loads and then shared; the no-argument
     * constructor builds a fresh all-false instance that equals NONE.
     */
    public static final LiveRoomCapabilities NONE = new LiveRoomCapabilities(false, false, false);
    public static final LiveRoomCapabilities ALL = new LiveRoomCapabilities(true, true, true);
    public final boolean chat;
    public final boolean gift;
    public final boolean share;

    public LiveRoomCapabilities() {
        this(false, false, false);
    }

    public final Map<String, Object> toMap() {
        Pair[] pairs = new Pair[3];
        pairs[0] = new Pair<>("chat", Boolean.valueOf(this.chat));
        pairs[1] = new Pair<>("gift", Boolean.valueOf(this.gift));
        pairs[2] = new Pair<>("share", Boolean.valueOf(this.share));
        // mapOf keeps the chat, gift, share order in the returned map.
        return MapsKt.mapOf(pairs);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LiveRoomCapabilities)) {
            return false;
        }
        LiveRoomCapabilities liveRoomCapabilities = (LiveRoomCapabilities) obj;
        if (this.chat != liveRoomCapabilities.chat) {
            return false;
        }
        if (this.gift != liveRoomCapabilities.gift) {
            return false;
        }
        if (this.share != liveRoomCapabilities.share) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Example for all three false: 1237*31 + 1237 = 39584, times 31 is 1227104, plus 1237
        // gives 1228341.
        return (this.share ? 1231 : 1237) + (((this.chat ? 1231 : 1237) * 31) + (this.gift ? 1231 : 1237)) * 31;
    }

    @Override
    public final String toString() {
        return "LiveRoomCapabilities(chat=" + this.chat + ", gift=" + this.gift + ", share=" + this.share + ")";
    }

    public LiveRoomCapabilities(boolean chat, boolean gift, boolean share) {
        this.chat = chat;
        this.gift = gift;
        this.share = share;
    }
}
