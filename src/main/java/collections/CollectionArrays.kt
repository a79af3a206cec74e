/*
 * Copies a collection's elements into an object array, sizing it from size() but trusting the
 * iterator for the real count. If the iterator yields more elements, the array grows by about
 * half; if it yields fewer, the result is trimmed. The overload that takes an array fills the
 * caller's array when it is large enough and marks the end with null, as Java's
 * Collection.toArray(T[]) does.
 */
package collections

val EMPTY_ARRAY: Array<Any?> = arrayOfNulls(0)

/**
 * Returns the shared EMPTY_ARRAY for an empty collection, so callers must not write into an empty
 * result.
 */
fun Collection<*>.toArray(): Array<Any?> {
    val size = size
    if (size == 0) {
        return EMPTY_ARRAY
    }
    val it = iterator()
    if (!it.hasNext()) {
        return EMPTY_ARRAY
    }
    var i = 0
    var r = arrayOfNulls<Any>(size)
    while (true) {
        r[i++] = it.next()
        if (i >= r.size) {
            // array is full: done, or grow it if more items follow
            if (!it.hasNext()) {
                return r
            } else {
                // Grows by about 1.5 times, rounded up: with i = 4, (4 * 3 + 1) >>> 1 = 6; if the
                // product wraps so the result is not above i, capacity is capped at
                // Integer.MAX_VALUE - 2.
                var newCapacity = (i * 3 + 1).ushr(1)
                if (newCapacity <= i) {
                    // overflow
                    if (i >= Integer.MAX_VALUE - 2) throw OutOfMemoryError()
                    newCapacity = Integer.MAX_VALUE - 2
                }
                r = r.copyOf(newCapacity)
            }
        } else if (!it.hasNext()) {
            // collection had less items than we expected
            return r.copyOf(i)
        }
    }
}

@Suppress("UNCHECKED_CAST")
fun Collection<*>.toArray(array: Array<Any?>): Array<Any?> {
    val size = size
    if (size == 0) {
        // An empty collection leaves the caller's array as is, apart from a null in slot 0 that
        // marks the end.
        if (array.isNotEmpty()) array[0] = null
        return array
    }
    val it = iterator()
    if (!it.hasNext()) {
        if (array.isNotEmpty()) array[0] = null
        return array
    }
    var i = 0
    // When the caller's array is too small, a new one of the same runtime component type is
    // created reflectively, so the result keeps the caller's array type.
    var r = if (size <= array.size) array else java.lang.reflect.Array.newInstance(array.javaClass.componentType!!, size) as Array<Any?>
    while (true) {
        r[i++] = it.next()
        if (i >= r.size) {
            // array is full: done, or grow it if more items follow
            if (!it.hasNext()) {
                return r
            } else {
                // Same 1.5 times growth and cap as the no-argument overload.
                var newCapacity = (i * 3 + 1).ushr(1)
                if (newCapacity <= i) {
                    // overflow
                    if (i >= Integer.MAX_VALUE - 2) throw OutOfMemoryError()
                    newCapacity = Integer.MAX_VALUE - 2
                }
                r = r.copyOf(newCapacity)
            }
        } else if (!it.hasNext()) {
            // collection had less items than we expected
            if (r === array) {
                // When the caller's array was filled only partly, a null right after the last
                // element marks where the data ends.
                array[i] = null
                return array
            } else {
                return r.copyOf(i)
            }
        }
    }
}
