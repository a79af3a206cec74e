/*
 * Each invoke returns the store's current access token, which may be null or blank; updates are
 * seen because the field is volatile.
 */
package auth;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SdkIdLambda extends Lambda implements Function0 {
    public final AuthManager authManager;

    public SdkIdLambda(AuthManager authManager) {
        super(0);
        this.authManager = authManager;
    }

    @Override
    public final Object invoke() {
        return this.authManager.tokenStore.accessToken;
    }
}
