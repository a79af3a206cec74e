/*
 * Returns the manager's current API base URL with all trailing slashes removed and no path added,
 * so "host//" becomes "host"; the provider is read anew on each invoke.
 */
package auth;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import kotlin.text.StringsKt;

public final class BaseUrlLambda extends Lambda implements Function0 {
    public final AuthManager authManager;

    public BaseUrlLambda(AuthManager authManager) {
        super(0);
        this.authManager = authManager;
    }

    @Override
    public final Object invoke() {
        return StringsKt.trimEnd((CharSequence) this.authManager.apiBaseUrlProvider.invoke(), new char[]{'/'});
    }
}
