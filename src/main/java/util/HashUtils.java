package util;

/** Data-class hash step that callers imported under several names: (acc + hash(s)) * m. */
public final class HashUtils {
    private HashUtils() {}

    public static int combineHash(String s, int acc, int m) {
        return (acc + (s == null ? 0 : s.hashCode())) * m;
    }
}
