/*
 * Adapts a sequence to Iterable so it can drive for-each loops; each iterator() call asks the
 * sequence for a new iterator.
 */
package sequences;

import java.util.Iterator;

public final class SequenceIterable implements Iterable<Object> {
    public final Sequence sequence;

    public SequenceIterable(Sequence sequence) {
        this.sequence = sequence;
    }

    @Override // java.lang.Iterable
    public final Iterator<Object> iterator() {
        return this.sequence.iterator();
    }
}
