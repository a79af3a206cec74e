package app.domain;

import java.util.Map;

/**
 * Turns a seed-key map entry into the string "name:secretKey:verifyKey". The output contains both
 * keys in clear.
 */
public final class SeedKeyFormatter extends o4.k_2 implements n4.l_2 {

    public static final SeedKeyFormatter INSTANCE = new SeedKeyFormatter(1);

    public SeedKeyFormatter(int arity) {
        super(arity);
    }

    @Override
    public final Object invoke(Object obj) {
        Map.Entry entry = (Map.Entry) obj;
        o4.j_2.f(entry, "it");
        return ((String) entry.getKey()) + ":" + ((DomainPoolSeedKey) entry.getValue()).secretKey + ":" + ((DomainPoolSeedKey) entry.getValue()).verifyKey;
    }
}
