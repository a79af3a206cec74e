/*
 * Iterator that yields each source element whose key, as given by the selector, has not been seen
 * before, keeping the first of any duplicates. The seen keys accumulate in a HashSet for the
 * iterator's lifetime.
 */
package sequences;

import kotlin.collections.AbstractIterator;
import kotlin.jvm.functions.Function1;

import java.util.HashSet;
import java.util.Iterator;

public final class DistinctIterator<T, K> extends AbstractIterator<T> {
    public final Function1<T, K> keySelector;
    public final Iterator<T> source;
    public final HashSet<K> seen = new HashSet<>();

    public DistinctIterator(Iterator<? extends T> it, Function1<? super T, ? extends K> function1) {
        this.source = (Iterator<T>) it;
        this.keySelector = (Function1<T, K>) function1;
    }

    @Override // kotlin.collections.AbstractIterator
    public final void computeNext() {
        while (this.source.hasNext()) {
            T next = this.source.next();
            // HashSet.add returns false for a repeated key, so later duplicates are skipped; for
            // example, keys a, b, a yield only the first two elements.
            if (this.seen.add(this.keySelector.invoke(next))) {
                setNext(next);
                return;
            }
        }
        // Marks the end once the source is exhausted.
        done();
    }
}
