package sequences;

import java.util.Iterator;

/**
 * Stands in for kotlin.sequences.Sequence in this folder's copies of the stdlib sequence classes.
 */
public interface Sequence<T> extends kotlin.sequences.Sequence<T> {
    Iterator<T> iterator();
}
