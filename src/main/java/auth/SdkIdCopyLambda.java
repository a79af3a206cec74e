/*
 * Returns the access token currently held by the manager's token store, read fresh on each invoke;
 * it is null before a token is saved and after clear.
 */
package auth;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SdkIdCopyLambda extends Lambda implements Function0 {
    public final AuthManager authManager;

    public SdkIdCopyLambda(AuthManager authManager) {
        super(0);
        this.authManager = authManager;
    }

    @Override
    public final Object invoke() {
        return this.authManager.tokenStore.accessToken;
    }
}
