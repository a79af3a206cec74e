/*
 * Immutable view of the live container at one moment: room kind, view mode, room id, playing flag,
 * capabilities, enter session, in-place RTC upgrade flag, error text, switchGeneration and
 * feedNavContext. mode, overlay and roomId are required, while the other four references may be
 * null. equals and hashCode both treat a null field as a value of its own, so two snapshots with
 * null in the same places can still be equal. Getters expose every field except feedNavContext,
 * which callers read directly.
 */
package container;

import kotlin.jvm.internal.Intrinsics;
import util.HashUtils;

public final class LiveContainerSnapshot {
    public final LiveRoomCapabilities capabilities;
    public final String errorMessage;
    public final String feedNavContext;
    public final RoomKind mode;
    public final ViewMode overlay;
    public final boolean playing;
    public final String roomId;
    public final boolean rtcUpgradedInPlace;
    public final LiveEnterSession session;
    public final int switchGeneration;

    /**
     * Only mode, overlay and roomId are null-checked here; capabilities, session, errorMessage and
     * feedNavContext are stored even when null.
     */
    public LiveContainerSnapshot(RoomKind mode, ViewMode overlay, String roomId, boolean playing, LiveRoomCapabilities capabilities, LiveEnterSession session, boolean rtcUpgradedInPlace, String errorMessage, int switchGeneration, String feedNavContext) {
        Intrinsics.checkNotNullParameter(mode, "mode");
        Intrinsics.checkNotNullParameter(overlay, "overlay");
        Intrinsics.checkNotNullParameter(roomId, "roomId");
        this.mode = mode;
        this.overlay = overlay;
        this.roomId = roomId;
        this.playing = playing;
        this.capabilities = capabilities;
        this.session = session;
        this.rtcUpgradedInPlace = rtcUpgradedInPlace;
        this.errorMessage = errorMessage;
        this.switchGeneration = switchGeneration;
        this.feedNavContext = feedNavContext;
    }

    /**
     * Accessors return the stored references unchanged; capabilities, session and errorMessage may
     * come back null.
     */
    public final LiveRoomCapabilities getCapabilities() {
        return this.capabilities;
    }

    public final String getErrorMessage() {
        return this.errorMessage;
    }

    public final RoomKind getMode() {
        return this.mode;
    }

    public final ViewMode getOverlay() {
        return this.overlay;
    }

    public final boolean isPlaying() {
        return this.playing;
    }

    public final String getRoomId() {
        return this.roomId;
    }

    public final boolean isRtcUpgradedInPlace() {
        return this.rtcUpgradedInPlace;
    }

    public final LiveEnterSession getSession() {
        return this.session;
    }

    public final int getSwitchGeneration() {
        return this.switchGeneration;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LiveContainerSnapshot)) {
            return false;
        }
        LiveContainerSnapshot liveContainerSnapshot = (LiveContainerSnapshot) obj;
        // mode and overlay are compared with != by identity, not through equals.
        if (this.mode != liveContainerSnapshot.mode) {
            return false;
        }
        if (this.overlay != liveContainerSnapshot.overlay) {
            return false;
        }
        // The nullable references go through Intrinsics.areEqual, which treats two nulls as equal
        // and otherwise calls equals.
        if (!Intrinsics.areEqual(this.roomId, liveContainerSnapshot.roomId)) {
            return false;
        }
        if (this.playing != liveContainerSnapshot.playing) {
            return false;
        }
        if (!Intrinsics.areEqual(this.capabilities, liveContainerSnapshot.capabilities)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.session, liveContainerSnapshot.session)) {
            return false;
        }
        if (this.rtcUpgradedInPlace != liveContainerSnapshot.rtcUpgradedInPlace) {
            return false;
        }
        if (!Intrinsics.areEqual(this.errorMessage, liveContainerSnapshot.errorMessage)) {
            return false;
        }
        if (this.switchGeneration != liveContainerSnapshot.switchGeneration) {
            return false;
        }
        if (!Intrinsics.areEqual(this.feedNavContext, liveContainerSnapshot.feedNavContext)) {
            return false;
        }
        return true;
    }

    /**
     * Folds fields in equals order: the mode and overlay hashes, roomId via HashUtils.combineHash,
     * playing as 1231 or 1237, then capabilities.
     */
    @Override
    public final int hashCode() {
        // A null capabilities contributes 0, matching how equals treats two null values as equal.
        int capabilitiesPart = ((this.capabilities == null ? 0 : this.capabilities.hashCode()) + ((HashUtils.combineHash(this.roomId, (this.overlay.hashCode() + (this.mode.hashCode() * 31)) * 31, 31) + (this.playing ? 1231 : 1237)) * 31)) * 31;
        LiveEnterSession liveEnterSession = this.session;
        // errorHash starts at 0, so a null errorMessage leaves the running total unchanged apart
        // from the following multiply by 31.
        int errorHash = 0;
        // A null session adds 0; rtcUpgradedInPlace then adds 1231 when true or 1237 when false
        // before the next multiply by 31.
        int sessionPart = (((capabilitiesPart + (liveEnterSession == null ? 0 : liveEnterSession.hashCode())) * 31) + (this.rtcUpgradedInPlace ? 1231 : 1237)) * 31;
        String message = this.errorMessage;
        if (message != null) {
            errorHash = message.hashCode();
        }
        // A null feedNavContext contributes 0, matching how equals treats two null values as
        // equal.
        return (this.feedNavContext == null ? 0 : this.feedNavContext.hashCode()) + ((((sessionPart + errorHash) * 31) + this.switchGeneration) * 31);
    }

    /**
     * Lists all ten fields in constructor order; string concatenation prints absent references as
     * "null".
     */
    @Override
    public final String toString() {
        return "LiveContainerSnapshot(mode=" + this.mode + ", overlay=" + this.overlay + ", roomId=" + this.roomId + ", playing=" + this.playing + ", capabilities=" + this.capabilities + ", session=" + this.session + ", rtcUpgradedInPlace=" + this.rtcUpgradedInPlace + ", errorMessage=" + this.errorMessage + ", switchGeneration=" + this.switchGeneration + ", feedNavContext=" + this.feedNavContext + ")";
    }
}
