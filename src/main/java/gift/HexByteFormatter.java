package gift;

import java.util.Arrays;

/** Formats a byte as two lowercase hex digits. */
public final class HexByteFormatter extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public static final HexByteFormatter INSTANCE = new HexByteFormatter(1);

    @Override
    public final Object invoke(Object value) {
        // value must be a Number; its value is narrowed to a byte, so 300 becomes 44 and prints "2c".
        Object[] args = {Byte.valueOf(((Number) value).byteValue())};
        // Negative bytes print as unsigned: -1 gives "ff", 10 gives "0a".
        String formatted = String.format("%02x", Arrays.copyOf(args, 1));
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(formatted, "format(...)");
        return formatted;
    }

    public HexByteFormatter(int arity) {
        super(arity);
    }
}
