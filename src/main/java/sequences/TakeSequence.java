package sequences;

import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;

public final class TakeSequence<T> implements Sequence<T>, DroppableSequence<T> {
    public final Sequence<T> sequence;
    public final int count;

    public TakeSequence(Sequence<? extends T> sequence, int i) {
        Intrinsics.checkNotNullParameter(sequence, "sequence");
        this.sequence = (Sequence<T>) sequence;
        this.count = i;
        // A negative count is rejected. Zero passes every element through.
        if (i < 0) {
            throw new IllegalArgumentException(("count must be non-negative, but was " + i + '.').toString());
        }
    }

    @Override
    public final Iterator<T> iterator() {
        // Skips the first count elements, then passes the rest through.
        return new Iterator<T>() {
            private final Iterator<T> iterator;
            private int left;

            {
                Sequence<T> sequence2;
                int i;
                sequence2 = TakeSequence.this.sequence;
                this.iterator = sequence2.iterator();
                i = TakeSequence.this.count;
                this.left = i;
            }

            @Override // java.util.Iterator
            public final boolean hasNext() {
                // Skipping happens lazily on the first hasNext or next call, and stops early if
                // the source runs out.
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
                return this.iterator.next();
            }

            @Override // java.util.Iterator
            public final void remove() {
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        };
    }

    @Override
    public final Sequence<T> drop(int i) {
        // Consecutive drops merge into one skip: count 3 then drop(2) skips 5. If the sum
        // overflows int and turns negative, the sequence is wrapped instead of merged.
        int i2 = this.count + i;
        if (i2 < 0) {
            return new TakeSequence<>(this, i);
        }
        return new TakeSequence<>(this.sequence, i2);
    }
}
