package live.metrics;

import p4.c_2;

import kotlin.random.Random;

import java.util.Arrays;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;


// Produces one random byte written as two hex digits.
public final class RandomHexByte extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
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
