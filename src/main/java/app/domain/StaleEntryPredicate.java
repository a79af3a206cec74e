/*
 * One-argument predicate over map entries whose values are millisecond timestamps, comparing each
 * against a fixed nowMs captured at construction.
 */
package app.domain;

import java.util.Map;

public final class StaleEntryPredicate extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final long $nowMs;

    public StaleEntryPredicate(long nowMs) {
        super(1);
        this.$nowMs = nowMs;
    }

    // Matches entries stamped in the future or at least a minute ago.
    @Override
    public final Object invoke(Object o) {
        Map.Entry it = (Map.Entry) o;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it, "it");
        // With nowMs 100000, a stamp of 30000 is 70000 ms old and matches, 50000 is 50000 ms old
        // and does not, and 120000 lies in the future and matches.
        return Boolean.valueOf(this.$nowMs < ((Number) it.getValue()).longValue() || this.$nowMs - ((Number) it.getValue()).longValue() >= 60000);
    }
}
