/*
 * Formats one seed-key map entry as key:secretKey:verifyKey, e.g. an entry "a" becomes "a:" +
 * secretKey + ":" + verifyKey; unlike DomainPoolSeedKey.toString, the key values appear
 * unredacted. The shared INSTANCE serves as a one-argument function.
 */
package app.domain;

import java.util.Map;

public final class SeedKeyFormatter extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {

    public static final SeedKeyFormatter INSTANCE = new SeedKeyFormatter(1);

    public SeedKeyFormatter(int arity) {
        super(arity);
    }

    @Override
    public final Object invoke(Object obj) {
        Map.Entry entry = (Map.Entry) obj;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(entry, "it");
        return ((String) entry.getKey()) + ":" + ((DomainPoolSeedKey) entry.getValue()).secretKey + ":" + ((DomainPoolSeedKey) entry.getValue()).verifyKey;
    }
}
