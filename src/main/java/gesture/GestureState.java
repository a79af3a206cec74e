package gesture;

/** Settle generation of the feed pager: bumped by cancelSettle, compared when a settle ends. */
public final class GestureState {
    public int generation;
}
