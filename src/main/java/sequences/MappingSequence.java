/*
 * Lazy sequence that applies the transformer to each element of the wrapped sequence as it is
 * read. hasNext delegates straight to the source, and next transforms exactly one element per
 * call. Nothing is buffered, and removal is not supported.
 */
package sequences;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;

public final class MappingSequence<T, R> implements Sequence<R> {
    public final Sequence<T> sequence;
    public final Function1<T, R> transformer;

    public MappingSequence(Sequence<? extends T> sequence, Function1<? super T, ? extends R> function1) {
        Intrinsics.checkNotNullParameter(function1, "transformer");
        this.sequence = (Sequence<T>) sequence;
        this.transformer = (Function1<T, R>) function1;
    }

    @Override
    public final Iterator<R> iterator() {
        // A fresh source iterator per call lets this sequence be iterated again, as far as the
        // source itself allows.
        final Iterator<T> it = this.sequence.iterator();
        return new Iterator<R>() {
            @Override // java.util.Iterator
            public final boolean hasNext() {
                return it.hasNext();
            }

            @Override // java.util.Iterator
            public final R next() {
                Function1 function1;
                function1 = MappingSequence.this.transformer;
                return (R) function1.invoke(it.next());
            }

            @Override // java.util.Iterator
            public final void remove() {
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        };
    }
}
