/*
 * Supplies a token function whose invoke always returns null; PackageUpdater passes the shared
 * INSTANCE to its ApiClient as the token provider.
 */
package app.packages;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/** 始终返回 null 的 token 提供者。 */
public final class NullTokenProvider extends Lambda<String> implements Function0<String> {
    public static final NullTokenProvider INSTANCE = new NullTokenProvider(0);

    public NullTokenProvider(int arity) {
        super(arity);
    }

    @Override
    public final String invoke() {
        return null;
    }
}
