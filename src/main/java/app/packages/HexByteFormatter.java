/*
 * Converts a Number argument to its byte value and formats it with the %02x pattern;
 * PackageInstaller uses its shared INSTANCE to turn digest bytes into hex text.
 */
package app.packages;

import java.util.Arrays;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

// Formats one byte as two lowercase hex digits.
public final class HexByteFormatter extends Lambda implements Function1 {
    public static final HexByteFormatter INSTANCE = new HexByteFormatter(1);

    public HexByteFormatter(int arity) {
        super(arity);
    }

    @Override
    public final Object invoke(Object value) {
        // byteValue keeps only the low 8 bits, and %x on a negative Byte prints its unsigned form,
        // so -1 becomes "ff" and not "ffffffff".
        String format = String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(((Number) value).byteValue())}, 1));
        return format;
    }
}
