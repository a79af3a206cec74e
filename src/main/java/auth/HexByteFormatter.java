/*
 * One shared instance turns a number into two hex digits after first narrowing it to a byte.
 */
package auth;

import java.util.Arrays;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/** Formats a byte value as two lowercase hex digits. */
public final class HexByteFormatter extends Lambda implements Function1 {
    public static final HexByteFormatter instance = new HexByteFormatter(1);

    @Override
    public final Object invoke(Object value) {
        // Narrowing keeps only the low eight bits and %02x prints a negative byte as unsigned, so
        // 255 gives "ff" and 300 gives "2c".
        String format = String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(((Number) value).byteValue())}, 1));
        return format;
    }

    public HexByteFormatter(int arity) {
        super(arity);
    }
}
