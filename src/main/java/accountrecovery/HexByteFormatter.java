/*
 * Function object that turns a number into the two-digit lowercase hex of its byte value, for
 * example -1 gives ff; it is applied to each byte when a digest is joined.
 */
package accountrecovery;

import java.util.Arrays;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class HexByteFormatter extends Lambda implements Function1 {
    public static final HexByteFormatter instance = new HexByteFormatter(1);

    @Override
    public final Object invoke(Object value) {
        return String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(((Number) value).byteValue())}, 1));
    }

    public HexByteFormatter(int arity) {
        super(arity);
    }
}
