/*
 * Sequence over one stored iterator; every iterator() call returns that same object, so the
 * elements can be traversed only once.
 */
package sequences;

import java.util.Iterator;

public final class IterableSequence implements Sequence<Object> {
    public final Iterator iterator;

    public IterableSequence(Iterator it) {
        this.iterator = it;
    }

    @Override
    public final Iterator<Object> iterator() {
        return this.iterator;
    }
}
