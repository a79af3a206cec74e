/*
 * Static helpers for sequences: map wraps a sequence lazily in a MappingSequence, and toList
 * drains a sequence into a list.
 */
package sequences;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Sequences extends SequencesBase {
    public static MappingSequence map(Sequence sequence, Function1 function1) {
        Intrinsics.checkNotNullParameter(function1, "transform");
        return new MappingSequence<>(sequence, function1);
    }

    public static <T> List<T> toList(Sequence<? extends T> sequence) {
        Iterator<? extends T> it = sequence.iterator();
        // An empty sequence gives the shared empty list and a single element gives a one-element
        // list, so an ArrayList is allocated only for two or more elements.
        if (!it.hasNext()) {
            return CollectionsKt.emptyList();
        }
        T next = it.next();
        if (!it.hasNext()) {
            return CollectionsKt.listOf(next);
        }
        ArrayList<T> arrayList = new ArrayList<>();
        arrayList.add(next);
        while (it.hasNext()) {
            arrayList.add(it.next());
        }
        return arrayList;
    }

    public Sequences() {
    }
}
