/*
 * A Kotlin one-argument function object that ignores its argument and returns a random byte as
 * text, used with joinToString to build hex ids.
 */
package live.metrics;

import kotlin.random.Random;

import java.util.Arrays;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;


// Produces one random byte written as two hex digits.
public final class RandomHexByte extends Lambda implements Function1 {
    public final Random $source;

    public RandomHexByte(Random randomSourceProvider) {
        super(1);
        this.$source = randomSourceProvider;
    }

    @Override
    public final Object invoke(Object index) {
        // nextInt(256) yields 0 to 255 and "%02x" zero-pads to two lowercase digits, so 10 gives
        // "0a" and 255 gives "ff".
        String format = String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(this.$source.nextInt(256))}, 1));
        return format;
    }
}
