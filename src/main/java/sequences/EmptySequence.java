/*
 * Singleton sequence with no elements; its iterator is always empty, and dropping any count
 * returns the same instance.
 */
package sequences;

import java.util.Iterator;

public final class EmptySequence implements Sequence, DroppableSequence {
    public static final EmptySequence INSTANCE = new EmptySequence();

    @Override
    public final Iterator iterator() {
        return java.util.Collections.emptyIterator();
    }

    @Override
    public final Sequence drop(int i) {
        return INSTANCE;
    }
}
