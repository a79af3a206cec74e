/*
 * Jitters a base delay in milliseconds to a random value between 80 and 120 percent of it, both
 * ends included.
 */
package app.chat.connection;

import java.util.concurrent.ThreadLocalRandom;

/* 在基准延迟的 80%～120% 范围内随机取值（含上限） */
public final class RandomDelayFunction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public static final RandomDelayFunction INSTANCE = new RandomDelayFunction(1);

    public RandomDelayFunction(int i) {
        super(i);
    }

    @Override
    public final Object invoke(Object delay) {
        long baseMs = ((Number)delay).longValue();
        ThreadLocalRandom random = ThreadLocalRandom.current();
        // Integer division truncates: base 1000 gives lower 800 and upperExclusive 1201, so
        // results range from 800 to 1200.
        long lower = baseMs * 4L / 5L;
        long upperExclusive = baseMs * 6L / 5L + 1L;
        return random.nextLong(lower, upperExclusive);
    }
}
