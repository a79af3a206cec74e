/*
 * Lazy sequence that yields only those elements of the wrapped sequence for which the predicate
 * returns true. Each iterator() call opens a new source iterator and a small state machine. In it,
 * -1 means the next match is not yet computed, 1 means one is buffered in nextItem, and 0 means
 * the source is exhausted. hasNext and next both compute on demand, so the predicate runs only
 * while looking ahead.
 */
package sequences;

import kotlin.jvm.functions.Function1;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class FilterSequence<T> implements Sequence<T> {
    public final Function1<T, Boolean> predicate;
    public final Sequence<T> sequence;

    public FilterSequence(Sequence<? extends T> sequence, Function1<? super T, Boolean> function1) {
        this.sequence = (Sequence<T>) sequence;
        this.predicate = (Function1<T, Boolean>) function1;
    }

    @Override
    public final Iterator<T> iterator() {
        return new Iterator<T>() {
            private final Iterator<T> iterator;
            private T nextItem;
            private int state = -1;

            {
                Sequence<T> sequence;
                sequence = FilterSequence.this.sequence;
                this.iterator = sequence.iterator();
            }

            // Pulls from the source until it finds a match or the source ends; rejected elements
            // are consumed and not kept.
            private final void calcNext() {
                Function1 function1;
                while (true) {
                    if (!this.iterator.hasNext()) {
                        this.state = 0;
                        break;
                    } else {
                        T next = this.iterator.next();
                        function1 = FilterSequence.this.predicate;
                        if (((Boolean) function1.invoke(next)).booleanValue()) {
                            this.nextItem = next;
                            this.state = 1;
                            break;
                        }
                    }
                }
            }

            @Override // java.util.Iterator
            public final boolean hasNext() {
                if (this.state == -1) {
                    // Repeated hasNext calls do not advance the source, because state stays 1
                    // until next takes the buffered item.
                    calcNext();
                }
                return this.state == 1;
            }

            @Override // java.util.Iterator
            public final T next() {
                T t;
                if (this.state == -1) {
                    calcNext();
                }
                if (this.state != 0) {
                    t = this.nextItem;
                    // Clearing nextItem drops the reference to the returned element, and resetting
                    // state to -1 forces a fresh lookup on the next call.
                    this.nextItem = null;
                    this.state = -1;
                    return t;
                }
                // Reached only when calcNext found the source exhausted.
                throw new NoSuchElementException();
            }

            @Override // java.util.Iterator
            public final void remove() {
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        };
    }
}
