/*
 * Immutable snapshot of whether live viewing is permitted and on what terms. It holds a mode
 * string, the allowed and finalAllowed flags, entitlement flags and expiry, second counters, a
 * reason, a next-action string and the attached LiveAccessOffer. equals, hashCode and toString all
 * walk the thirteen fields in one order, and offer is compared through its own equals.
 * LiveEnterSession.toMap flattens an instance into a nested map.
 */
package container;

import kotlin.jvm.internal.Intrinsics;
import util.HashUtils;

public final class LiveAccessState {
    public final String accessMode;
    public final boolean allowed;
    public final LiveAccessOffer offer;
    public final String reason;
    public final boolean finalAllowed;
    public final boolean entitled;
    public final boolean permanent;
    public final long entitlementExpireAt;
    public final boolean ticketExempt;
    public final int dailyFreeSec;
    public final int usedSec;
    public final String nextAction;
    public final int remainingSec;

    public LiveAccessState() {
        this(0);
    }

    /**
     * Returns false at the first mismatching field, reading them in the same order hashCode folds
     * them, so the two stay consistent.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LiveAccessState)) {
            return false;
        }
        LiveAccessState liveAccessState = (LiveAccessState) obj;
        if (!Intrinsics.areEqual(this.accessMode, liveAccessState.accessMode)) {
            return false;
        }
        if (this.allowed != liveAccessState.allowed) {
            return false;
        }
        if (this.finalAllowed != liveAccessState.finalAllowed) {
            return false;
        }
        if (this.entitled != liveAccessState.entitled) {
            return false;
        }
        if (this.permanent != liveAccessState.permanent) {
            return false;
        }
        if (this.entitlementExpireAt != liveAccessState.entitlementExpireAt) {
            return false;
        }
        if (this.ticketExempt != liveAccessState.ticketExempt) {
            return false;
        }
        if (this.dailyFreeSec != liveAccessState.dailyFreeSec) {
            return false;
        }
        if (this.usedSec != liveAccessState.usedSec) {
            return false;
        }
        if (this.remainingSec != liveAccessState.remainingSec) {
            return false;
        }
        if (!Intrinsics.areEqual(this.reason, liveAccessState.reason)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.nextAction, liveAccessState.nextAction)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.offer, liveAccessState.offer)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Booleans contribute 1231 for true and 1237 for false, the values Boolean.hashCode uses;
        // accessMode and the first four flags are folded here with a factor of 31 between each.
        int flagsPart = ((((this.accessMode.hashCode() * 31 + (this.allowed ? 1231 : 1237)) * 31 + (this.finalAllowed ? 1231 : 1237)) * 31
                + (this.entitled ? 1231 : 1237)) * 31 + (this.permanent ? 1231 : 1237)) * 31;
        long expireAt = this.entitlementExpireAt;
        // entitlementExpireAt is folded as Long.hashCode would, by XOR of its high and low 32
        // bits; for example 0x1_00000002 gives 3. The exemption flag and the three second counters
        // follow.
        int countersPart = (((((flagsPart + (int) (expireAt ^ (expireAt >>> 32))) * 31 + (this.ticketExempt ? 1231 : 1237)) * 31
                + this.dailyFreeSec) * 31 + this.usedSec) * 31 + this.remainingSec) * 31;
        // reason and nextAction go through HashUtils.combineHash with multiplier 31, and offer's
        // hash is added last, which needs offer to be non-null as the constructor enforces.
        int withReason = HashUtils.combineHash(this.reason, countersPart, 31);
        int withNextAction = HashUtils.combineHash(this.nextAction, withReason, 31);
        return this.offer.hashCode() + withNextAction;
    }

    @Override
    public final String toString() {
        return "LiveAccessState(accessMode=" + this.accessMode + ", allowed=" + this.allowed + ", finalAllowed=" + this.finalAllowed + ", entitled=" + this.entitled + ", permanent=" + this.permanent + ", entitlementExpireAt=" + this.entitlementExpireAt + ", ticketExempt=" + this.ticketExempt + ", dailyFreeSec=" + this.dailyFreeSec + ", usedSec=" + this.usedSec + ", remainingSec=" + this.remainingSec + ", reason=" + this.reason + ", nextAction=" + this.nextAction + ", offer=" + this.offer + ")";
    }

    /**
     * Default state: accessMode "free", allowed and finalAllowed true, no entitlement, permanence
     * or ticket exemption, all counters and expiry 0, reason "free_app", nextAction "none", and
     * the default CNY offer; the int argument is not read.
     */
    public LiveAccessState(int flags) {
        this("free", true, true, false, false, 0, false, 0, 0, 0, "free_app", "none", new LiveAccessOffer(0));
    }

    public LiveAccessState(String accessMode, boolean allowed, boolean finalAllowed, boolean entitled, boolean permanent, long entitlementExpireAt, boolean ticketExempt, int dailyFreeSec, int usedSec, int remainingSec, String reason, String nextAction, LiveAccessOffer offer) {
        // Only the four references are checked; the int counters are stored as given, so negative
        // seconds are kept unchanged.
        Intrinsics.checkNotNullParameter(accessMode, "accessMode");
        Intrinsics.checkNotNullParameter(reason, "reason");
        Intrinsics.checkNotNullParameter(nextAction, "nextAction");
        Intrinsics.checkNotNullParameter(offer, "offer");
        this.accessMode = accessMode;
        this.allowed = allowed;
        this.offer = offer;
        this.reason = reason;
        this.finalAllowed = finalAllowed;
        this.entitled = entitled;
        this.permanent = permanent;
        this.entitlementExpireAt = entitlementExpireAt;
        this.ticketExempt = ticketExempt;
        this.dailyFreeSec = dailyFreeSec;
        this.usedSec = usedSec;
        this.nextAction = nextAction;
        this.remainingSec = remainingSec;
    }
}
