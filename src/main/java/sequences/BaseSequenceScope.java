/*
 * Empty class that adds nothing to ByteStreamsKt, which it extends.
 */
package sequences;

public class BaseSequenceScope extends kotlin.io.ByteStreamsKt {
}
