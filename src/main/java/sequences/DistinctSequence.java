/*
 * Lazy sequence that drops elements with repeated keys; each iterator() call starts a new
 * DistinctIterator with its own seen set over a fresh source iterator.
 */
package sequences;

import kotlin.jvm.functions.Function1;

import java.util.Iterator;

public final class DistinctSequence<T, K> implements Sequence<T> {
    public final Function1<T, K> keySelector;
    public final Sequence<T> sequence;

    public DistinctSequence(FilterSequence sequence, IdentitySelector function1) {
        this.sequence = sequence;
        this.keySelector = (Function1<T, K>) function1;
    }

    @Override
    public final Iterator<T> iterator() {
        return new DistinctIterator<>(this.sequence.iterator(), this.keySelector);
    }
}
