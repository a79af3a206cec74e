/*
 * Wrapper that hides the leading count elements of another sequence. The skipping is lazy: each
 * iterator counts down its own left field on the first hasNext or next call. drop merges skip
 * counts by adding them instead of stacking wrappers, unless the sum overflows.
 */
package sequences;

import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;

public final class TakeSequence<T> implements Sequence<T>, DroppableSequence<T> {
    public final Sequence<T> sequence;
    public final int count;

    public TakeSequence(Sequence<? extends T> sequence, int count) {
        Intrinsics.checkNotNullParameter(sequence, "sequence");
        this.sequence = (Sequence<T>) sequence;
        this.count = count;
        // Negative counts are rejected, and a count of zero passes every element through.
        if (count < 0) {
            throw new IllegalArgumentException(("count must be non-negative, but was " + count + '.').toString());
        }
    }

    @Override
    public final Iterator<T> iterator() {
        // Skips the first count elements, then passes the rest through.
        return new Iterator<T>() {
            private final Iterator<T> iterator;
            private int left;

            {
                Sequence<T> source;
                int skipCount;
                source = TakeSequence.this.sequence;
                this.iterator = source.iterator();
                skipCount = TakeSequence.this.count;
                this.left = skipCount;
            }

            @Override // java.util.Iterator
            public final boolean hasNext() {
                // If the source has fewer than count elements, the loop stops at its end and
                // hasNext returns false; for example, count 5 over 3 elements yields nothing.
                while (this.left > 0 && this.iterator.hasNext()) {
                    this.iterator.next();
                    this.left--;
                }
                return this.iterator.hasNext();
            }

            @Override // java.util.Iterator
            public final T next() {
                while (this.left > 0 && this.iterator.hasNext()) {
                    this.iterator.next();
                    this.left--;
                }
                // Once the skip is done, a call with nothing left throws from the source iterator.
                return this.iterator.next();
            }

            @Override // java.util.Iterator
            public final void remove() {
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        };
    }

    @Override
    public final Sequence<T> drop(int dropCount) {
        // The counts add, so dropping 3 from a 2-element skip gives one 5-element skip over the
        // original sequence.
        int total = this.count + dropCount;
        // A negative sum means int overflow, for example count Integer.MAX_VALUE plus 1; the two
        // counts are then applied as nested layers instead.
        if (total < 0) {
            return new TakeSequence<>(this, dropCount);
        }
        return new TakeSequence<>(this.sequence, total);
    }
}
