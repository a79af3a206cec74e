/*
 * Abstract base declaring a yieldAll that takes a value and a continuation.
 */
package sequences;

import kotlin.coroutines.Continuation;

public abstract class SequenceScopeBase<T> {
    public abstract void yieldAll(T value, Continuation continuation);
}
