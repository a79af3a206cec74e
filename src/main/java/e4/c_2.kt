/*
 * Implements an immutable coroutine context as a left-leaning linked list: each node holds one
 * element plus the rest of the context in left, with the newest element outermost. Lookup and
 * removal walk leftward from the outer node, while fold and toString visit elements from the
 * innermost outward.
 */
package e4

import java.io.Serializable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

public class c_2(
    val element: CoroutineContext.Element,
    val left: CoroutineContext
) : CoroutineContext, Serializable {

    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        var cur = this
        while (true) {
            cur.element[key]?.let { return it }
            val next = cur.left
            if (next is c_2) {
                cur = next
            } else {
                return next[key]
            }
        }
    }

    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R =
        operation(left.fold(initial, operation), element)

    override fun equals(other: Any?): Boolean =
        this === other || other is c_2 &&
                other.size() == size() &&
                other.containsAll(this)

    private fun containsAll(context: c_2): Boolean {
        var cur = context
        while (true) {
            if (get(cur.element.key) != cur.element) return false
            val next = cur.left
            if (next is c_2) {
                cur = next
            } else {
                // The end of the chain that is not a node is taken as a single element.
                val last = next as CoroutineContext.Element
                return get(last.key) == last
            }
        }
    }

    private fun size(): Int {
        var cur = this
        // Starts at 2 because a node holds its element and left holds at least one, so c_2(a,
        // c_2(b, c)) gives 3.
        var size = 2
        while (true) {
            cur = cur.left as? c_2 ?: return size
            size++
        }
    }

    override fun hashCode(): Int = left.hashCode() + element.hashCode()

    public override fun toString(): String =
        "[" + fold("") { acc, element -> if (acc.isEmpty()) element.toString() else "$acc, $element" } + "]"

    public override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        element[key]?.let { return left }
        val newLeft = left.minusKey(key)
        return when {
            newLeft === left -> this
            // If removal emptied the rest, the lone element itself becomes the context, avoiding a
            // node with an empty left.
            newLeft === EmptyCoroutineContext -> element
            else -> c_2(element, newLeft)
        }
    }
}
