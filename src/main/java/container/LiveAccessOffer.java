/*
 * Holds one immutable price offer with value equality: a price in minor units, a currency code, a
 * duration in days and its display text. Two offers with the same four fields compare equal, and
 * they hash alike because hashCode folds the fields in the same order.
 */
package container;

import kotlin.jvm.internal.Intrinsics;
import util.HashUtils;

public final class LiveAccessOffer {
    public final String currency;
    public final String durationText;
    public final long priceMinor;
    public final int durationDays;

    public LiveAccessOffer() {
        this(0);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LiveAccessOffer)) {
            return false;
        }
        LiveAccessOffer liveAccessOffer = (LiveAccessOffer) obj;
        if (this.priceMinor != liveAccessOffer.priceMinor) {
            return false;
        }
        if (!Intrinsics.areEqual(this.currency, liveAccessOffer.currency)) {
            return false;
        }
        if (this.durationDays != liveAccessOffer.durationDays) {
            return false;
        }
        if (!Intrinsics.areEqual(this.durationText, liveAccessOffer.durationText)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        long price = this.priceMinor;
        // Folds priceMinor the way Long.hashCode does, then currency, durationDays and
        // durationText, in the order equals compares them, multiplying by 31 between steps.
        return this.durationText.hashCode() + ((HashUtils.combineHash(this.currency, ((int) (price ^ (price >>> 32))) * 31, 31) + this.durationDays) * 31);
    }

    @Override
    public final String toString() {
        return "LiveAccessOffer(priceMinor=" + this.priceMinor + ", currency=" + this.currency + ", durationDays=" + this.durationDays + ", durationText=" + this.durationText + ")";
    }

    /**
     * Both no-value routes end here with price 0, currency "CNY", 0 days and empty text; the int
     * argument does not change the result.
     */
    public LiveAccessOffer(int flags) {
        this(0, "CNY", 0, "");
    }

    public LiveAccessOffer(long priceMinor, String currency, int durationDays, String durationText) {
        // Currency and durationText must be non-null; Intrinsics throws before any field is
        // assigned.
        Intrinsics.checkNotNullParameter(currency, "currency");
        Intrinsics.checkNotNullParameter(durationText, "durationText");
        this.priceMinor = priceMinor;
        this.currency = currency;
        this.durationDays = durationDays;
        this.durationText = durationText;
    }
}
