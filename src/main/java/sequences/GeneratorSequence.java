/*
 * Sequence whose elements are produced by a suspending block. Each iterator() call creates a new
 * SequenceBuilderIterator and a coroutine for the block that is not yet started. That coroutine
 * uses the iterator as both its receiver and its completion, and is stored as the iterator's next
 * step.
 */
package sequences;

import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;

import w4.k1_2$e;

public final class GeneratorSequence implements Sequence<Object> {
    public final Function2 block;

    public GeneratorSequence(k1_2$e function2) {
        this.block = function2;
    }

    @Override
    public final Iterator<Object> iterator() {
        Function2 function2 = this.block;
        Intrinsics.checkNotNullParameter(function2, "block");
        SequenceBuilderIterator sequenceBuilderIterator = new SequenceBuilderIterator();
        sequenceBuilderIterator.nextStep = IntrinsicsKt.createCoroutineUnintercepted(function2, sequenceBuilderIterator, sequenceBuilderIterator);
        return sequenceBuilderIterator;
    }
}
