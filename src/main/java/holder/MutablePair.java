package holder;

/** Two mutable values; callers lock on the pair itself. */
public final class MutablePair {
    public Object first;
    public Object second;
}
