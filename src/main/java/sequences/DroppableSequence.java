/*
 * Sequence that can return a version of itself skipping its first n elements.
 */
package sequences;

public interface DroppableSequence<T> extends Sequence<T> {
    Sequence<T> drop(int n);
}
