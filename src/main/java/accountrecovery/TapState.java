/*
 * Mutable tap count and window start time, in event-time milliseconds.
 */
package accountrecovery;

public final class TapState {

    public int count;

    public long windowStart;
}
