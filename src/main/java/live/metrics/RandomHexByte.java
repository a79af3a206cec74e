package live.metrics;

import java.util.Arrays;

import n4.l_2;

import o4.k_2;

import p4.c_2;

// Produces one random byte written as two hex digits.
public final class RandomHexByte extends k_2 implements l_2 {
    public final c_2.a_2 $source;

    public RandomHexByte(c_2.a_2 randomSourceProvider) {
        super(1);
        this.$source = randomSourceProvider;
    }

    @Override
    public final Object invoke(Object obj) {
        // nextInt(256) gives 0 to 255, and %02x pads to two lowercase digits, so 10 becomes "0a".
        String format = String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(c_2.b.a().nextInt(256))}, 1));
        return format;
    }
}
