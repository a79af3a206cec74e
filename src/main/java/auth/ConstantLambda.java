/*
 * Zero-argument function that hands back the same appId string given to its constructor on every
 * call.
 */
package auth;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ConstantLambda extends Lambda implements Function0 {
    public final String appId;

    public ConstantLambda(String appId) {
        super(0);
        this.appId = appId;
    }

    @Override
    public final Object invoke() {
        return this.appId;
    }
}
